/*
 * Shows a purchase dialog with two subscription offers, a one-time purchase and controls for
 * restore, promo code and a rewarded ad. populateViews wires each control to a
 * BillingClickListener with its own action code, calls refresh, then publishes the instance in the
 * static current field, which onStop clears. refresh reads premium state and a cached store flag,
 * pulls product details and offers from BillingManager, and renders them through bindOffer and
 * bindPriceViews. Those renderers, and bindTextView, accumulate the longest shown text in
 * longestText and longestHint, which refresh then writes into placeholder views, so the render
 * calls must run before those writes.
 */
package app.billing;

import app.ads.AdController;
import app.dialog.AppLog;
import app.dialog.BaseDialogFragment;
import app.dialog.BsvActivity;
import app.dialog.BsvCallbacks;
import app.dialog.BsvStorage;
import app.dialog.DialogNav;
import handlers.LongClickHandler;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.airquality.AirApplication;
import com.galrarel.airquality.R;

import com.android.billingclient.api.OneTimePurchaseOfferDetails;
import com.android.billingclient.api.PricingPhase;
import com.android.billingclient.api.SubscriptionOfferDetails;
import com.android.billingclient.api.ProductDetails;

public class BillingDialog extends BaseDialogFragment {

    /**
     * View id of the chosen purchase option, or 0 before any choice; bindPriceViews compares it
     * with each row's layout id to decide where the badge appears.
     */
    public int selectedButtonId = 0;
    /**
     * Reset to null at the start of each refresh and grown by bindPriceViews; ties keep the
     * earlier text because the comparison is strict.
     */
    public String longestText = null;
    public boolean premium = false;
    public boolean offerAvailable = false;
    public boolean showPromo = false;
    public boolean adReady = false;

    public BsvActivity activity;

    public ProductDetails inAppPurchase;
    public ProductDetails subscriptionPurchase;
    public OneTimePurchaseOfferDetails inAppOfferDetails;
    public SubscriptionOfferDetails firstOffer;
    public SubscriptionOfferDetails secondOffer;
    public ProductDetails selectedPurchase;
    public SubscriptionOfferDetails selectedOffer;
    public String price;
    public BillingManager billingHelper;
    public String longestHint;
    /**
     * Set at the end of a successful populateViews and cleared in onStop, so it is non-null only
     * while a set-up dialog is started.
     */
    public static BillingDialog current = null;

    @Override
    public final void refresh() {
        super.refresh();
        try {
            billingHelper = BillingManager.getInstance();

            premium = BsvStorage.getInstance(AirApplication.contextOrDefault(getContext())).isPurchased(true, true, true);

            // The store flag is read from storage once; -1 means not read yet.
            BsvStorage storage = BsvStorage.getInstance(null);
            if (storage.googleStoreCache == -1) {
                storage.googleStoreCache = storage.getBoolean("GoogleStoreEnabled", false) ? 1 : 0;
            }
            boolean canUseGoogleBilling = storage.googleStoreCache == 1;

            // When premium, all product data and the manager reference are dropped, so the later
            // bind calls receive nulls and hide every price row.
            if (premium) {
                inAppPurchase = null;
                subscriptionPurchase = null;
                inAppOfferDetails = null;
                firstOffer = null;
                secondOffer = null;
                billingHelper = null;

                setText3(R.id.App, BsvCallbacks.getSubscriptionText(getContext()));
            } else {

                inAppPurchase = canUseGoogleBilling ? billingHelper.findMatchingProductDetails(true) : null;
                subscriptionPurchase = canUseGoogleBilling ? billingHelper.findMatchingProductDetails(false) : null;

                // A failure while reading the one-time offer is logged and treated as no offer,
                // which later hides the one-time row and its hint.
                if (canUseGoogleBilling && inAppPurchase != null) {
                    try {
                        inAppOfferDetails = inAppPurchase.a();
                    } catch (Throwable e) {
                        AppLog.traceError(AppLog.identify(billingHelper, "BsvBilling5"), "getPurchaseOfferDetailsInApp", e);
                        inAppOfferDetails = null;
                    }
                } else {
                    inAppOfferDetails = null;
                }
                firstOffer = canUseGoogleBilling ? BillingManager.findOffer(subscriptionPurchase, "first") : null;
                secondOffer = canUseGoogleBilling ? BillingManager.findOffer(subscriptionPurchase, "second") : null;
                AdController adController = AirApplication.instance.galrarelAds;
                adReady = adController != null && adController.isRewardedReady();
            }

            longestText = null;
            setVisibility(R.id.layoutRedeemOffer, premium ? View.INVISIBLE : View.VISIBLE);
            setVisibleIf(R.id.App, premium);

            // Each subscription offer gets its own row; a null offer, for example when the store
            // flag is off, makes bindOffer hide that row.
            bindOffer(R.id.layoutBuy, R.id.price3, R.id.price4, R.id.pro_5, R.id.badge1, billingHelper, firstOffer);
            bindOffer(R.id.layoutBuy2, R.id.priceOld2, R.id.priceNew2, R.id.priceOldBlock2, R.id.badge2, billingHelper, secondOffer);

            Context context = getContext();
            // Price stays null unless both the manager and one-time offer exist; a null price
            // hides the one-time row and suppresses its "OnlyOnce" hint.
            if (billingHelper != null && inAppOfferDetails != null) {
                try {
                    price = inAppOfferDetails.a;
                } catch (Throwable e) {
                    AppLog.traceError(AppLog.identify(billingHelper, "BsvBilling5"), "getPrice", e);
                    price = null;
                }
            } else {
                price = null;
            }
            // The one-time purchase has no billing period, so the app name fills the second slot;
            // bindPriceViews shows a row only when both strings are non-empty.
            String priceText = price == null || billingHelper == null ? null : AirApplication.contextOrDefault(context).getString(R.string.app_name);
            bindPriceViews(R.id.buttonPrice3, R.id.price, R.id.price2, R.id.priceOldBlock3, R.id.badge3, price, priceText);

            // longestText keeps the longest rendered offer or one-time purchase text.
            setText3(R.id.pro_5, longestText);
            setText3(R.id.priceOldBlock2, longestText);
            setText3(R.id.priceOldBlock3, longestText);

            // offerMissing is true when nothing priced was rendered; offerAvailable, despite its
            // name, is that same condition with the store flag on.
            boolean offerMissing = !premium && TextUtils.isEmpty(longestText);
            offerAvailable = !premium && offerMissing && canUseGoogleBilling;
            // The unavailable case needs the store enabled, nothing priced, and a sign the client
            // is unusable: not ready, an error message, no client, or a disconnect newer than the
            // last connection.
            showPromo = !premium && canUseGoogleBilling && offerMissing
                    && (!billingHelper.isReady || billingHelper.lastErrorMessage != null || billingHelper.billingClient == null || billingHelper.lastDisconnectTime > billingHelper.lastConnectionTime);

            // The default choice is made only once, since selectedButtonId keeps its value across
            // refreshes, and only when some price is shown; priority is first offer, then second
            // offer, then one-time purchase.
            if (selectedButtonId == 0 && !offerMissing) {
                boolean selected = false;

                if (!selected && subscriptionPurchase != null && firstOffer != null) {
                    selectedButtonId = R.id.layoutBuy;
                    selectedPurchase = subscriptionPurchase;
                    selectedOffer = firstOffer;
                    selected = true;
                }

                if (!selected && subscriptionPurchase != null && secondOffer != null) {
                    selectedButtonId = R.id.layoutBuy2;
                    selectedPurchase = subscriptionPurchase;
                    selectedOffer = secondOffer;
                    selected = true;
                }

                if (!selected && inAppPurchase != null) {
                    selectedButtonId = R.id.buttonPrice3;
                    selectedPurchase = inAppPurchase;
                    selectedOffer = null;
                }
            }

            // With the one-time option selected this button shows the subscriptions-only label,
            // otherwise the restore label; it is hidden when premium or without the store.
            setTextOrHide(R.id.buttonPrice4, canUseGoogleBilling && !premium ? getString(selectedButtonId == R.id.buttonPrice3 ? R.string.BuySubs_only : R.string.ActionRestore) : null);

            setVisibleIf(R.id.broadcast, !premium);
            // Priority: the unavailable message, then the manager's last error when nothing
            // priced, then the no-store message; otherwise the view is hidden.
            setTextOrHide(R.id.ResRain, showPromo ? getString(R.string.BillingUnavailable)
                    : offerAvailable ? billingHelper.lastErrorMessage
                    : !canUseGoogleBilling ? getString(R.string.NoGooglePlay) : null);

            longestHint = null;
            String firstOfferText = premium || billingHelper == null ? null : billingHelper.buildOfferText(getContext(), firstOffer);
            // Each hint is shown only under its selected option, but all non-empty hints compete
            // for longestHint, which sizes the shared view written below.
            bindTextView(firstOfferText, R.id.priceText3, selectedButtonId == R.id.layoutBuy);
            String secondOfferText = premium || billingHelper == null ? null : billingHelper.buildOfferText(getContext(), secondOffer);
            bindTextView(secondOfferText, R.id.priceText4, selectedButtonId == R.id.layoutBuy2);
            // String.replace swaps every "99" in the resource text, so with price "2.49" a text
            // "only 99" becomes "only 2.49".
            String oneTimeOfferText = premium || price == null ? null : getString(R.string.OnlyOnce).replace("99", price);
            bindTextView(oneTimeOfferText, R.id.priceText2, selectedButtonId == R.id.buttonPrice3);
            setText3(R.id.ok, longestHint);
            setVisibleIf(R.id.resLimit, showPromo);
            // INVISIBLE rather than GONE keeps the ad button's space reserved when no rewarded ad
            // is ready.
            setVisibility(R.id.pro_3, adReady && canUseGoogleBilling ? View.VISIBLE : View.INVISIBLE);
            setVisibleIf(R.id.buttonPrice2, adReady && !(showPromo && canUseGoogleBilling));
            // Precedence groups this as (offerAvailable and not showPromo) or store disabled; then
            // the promo label is joined with the app id on a new line.
            setTextOrHide(R.id.textPromoCode, offerAvailable && !showPromo || !canUseGoogleBilling
                    ? DialogNav.joinNonEmpty(getString(R.string.PromoCode), "ID:" + BsvStorage.getInstance(null).getAppId(), false, "\n") : null);
        } catch (Throwable e) {
            AppLog.traceError("BsvBillingDialog", "refresh", e);
        }
    }

    public final void bindTextView(String text, int textViewId, boolean selected) {
        // Premium hides hint views with GONE and never touches longestHint, so it stays null and
        // the shared hint view gets no text.
        if (premium) {
            setVisibility(textViewId, View.GONE);
            return;
        }
        setText3(textViewId, text);
        setVisibleIf(textViewId, selected && !TextUtils.isEmpty(text));
        if (!TextUtils.isEmpty(text) && (TextUtils.isEmpty(longestHint) || longestHint.length() < text.length())) {
            longestHint = text;
        }
    }


    /**
     * Nulls propagate: no manager, offer or last pricing phase gives null price and period, and
     * the period is fetched only once a formatted price exists, so bindPriceViews hides the row.
     */
    public final void bindOffer(int layoutId, int oldPriceId, int newPriceId, int oldPriceLayoutId, int badgeId, BillingManager billingHelper, SubscriptionOfferDetails offerDetails) {
        PricingPhase paymentDetails = billingHelper == null || offerDetails == null ? null : billingHelper.getLastPricingPhase(offerDetails);
        String formattedPrice = billingHelper == null || paymentDetails == null ? null : billingHelper.getFormattedPrice(getContext(), paymentDetails);
        String subscriptionPeriod = billingHelper == null || paymentDetails == null || formattedPrice == null ? null : billingHelper.getBillingPeriod(getContext(), paymentDetails);
        bindPriceViews(layoutId, oldPriceId, newPriceId, oldPriceLayoutId, badgeId, formattedPrice, subscriptionPeriod);
    }

    public final void bindPriceViews(int layoutId, int oldPriceId, int newPriceId, int oldPriceLayoutId, int badgeId, String formattedPrice, String subscriptionPeriod) {
        // Both strings must be non-empty; for example price "4.99" with period "per month" makes
        // the row visible and sets longestText to "per month" if nothing longer was seen.
        boolean visible = !TextUtils.isEmpty(formattedPrice) && !TextUtils.isEmpty(subscriptionPeriod);
        if (visible) {
            setText3(oldPriceId, formattedPrice);
            setText3(newPriceId, subscriptionPeriod);
            if (!TextUtils.isEmpty(formattedPrice) && (TextUtils.isEmpty(longestText) || longestText.length() < formattedPrice.length())) {
                longestText = formattedPrice;
            }
            if (!TextUtils.isEmpty(subscriptionPeriod) && (TextUtils.isEmpty(longestText) || longestText.length() < subscriptionPeriod.length())) {
                longestText = subscriptionPeriod;
            }
        }

        // The badge is shown only for the selected option.
        setVisibleIf(layoutId, visible);
        setVisibleIf(oldPriceId, visible);
        setVisibleIf(newPriceId, visible);
        setVisibleIf(badgeId, visible && layoutId == selectedButtonId);
        // The placeholder stays INVISIBLE to hold space next to a visible row and collapses with
        // GONE when the row is hidden.
        setVisibility(oldPriceLayoutId, visible ? View.INVISIBLE : View.GONE);
    }

    @Override
    public final void onStop() {
        current = null;
        super.onStop();
    }

    @Override
    public final String getLogTag() {
        return "BsvBillingDialog";
    }

    public BillingDialog() {
        super(R.layout.billing_dialog);
        // The activity may be fetched again in populateViews if this lookup yields null.
        activity = getBsvActivity();
        dialogWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
        dialogHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Leaves activity null. populateViews fills it in.
     */
    public BillingDialog(int layoutId) {
        super(layoutId);
    }

    @Override
    public final void populateViews() {
        super.populateViews();
        try {
            makeWindowTransparent();

            if (activity == null) activity = getBsvActivity();

            AppLog.trace("BsvBillingDialog", "onCreateDialog");

            // Each control gets its own action code, 0 to 7, with a separate long-press handler on
            // the close button.
            findView(R.id.Close).setOnClickListener(new BillingClickListener(this, 0));
            findView(R.id.Close).setOnLongClickListener(new LongClickHandler(1, this));

            findView(R.id.layoutBuy).setOnClickListener(new BillingClickListener(this, 1));
            findView(R.id.layoutBuy2).setOnClickListener(new BillingClickListener(this, 2));
            findView(R.id.buttonPrice3).setOnClickListener(new BillingClickListener(this, 3));

            BsvActivity.setClickableAgreement((TextView)findView(R.id.textTermsUse), getString(R.string.Agreement2), getString(R.string.Agreement2), DialogNav.getTermsOfUseUrl(BsvActivity.current));

            BsvActivity.setClickableAgreement((TextView)findView(R.id.textTermsUse2), getString(R.string.Agreement1), getString(R.string.Agreement1), DialogNav.getPrivacyPolicyUrl(BsvActivity.current));

            findView(R.id.pro_3).setOnClickListener(new BillingClickListener(this, 4));

            findView(R.id.buttonPrice2).setOnClickListener(new BillingClickListener(this, 5));

            findView(R.id.buttonPrice4).setOnClickListener(new BillingClickListener(this, 6));

            setTextOrHide(R.id.broadcast, AirApplication.instance.getSettingsSummary(getContext()));

            findView(R.id.textPromoCode).setOnClickListener(new BillingClickListener(this, 7));

            // Runs after the listeners are attached so the first render applies to fully wired
            // views; its own errors are caught inside refresh.
            refresh();

            attachTouchListener(R.id.Close);
            attachTouchListener(R.id.pro_3);
            attachTouchListener(R.id.textTermsUse);
            attachTouchListener(R.id.textTermsUse2);

            // Published only if every setup step above completed without throwing.
            current = this;

        } catch (Throwable e) {
            AppLog.traceErrorWithToast(getActivity(), "BsvBillingDialog", "onCreateDialog", e);
        }
    }


}
