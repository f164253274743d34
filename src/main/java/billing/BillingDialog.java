/*
 * Shows the purchase screen: three product slots filled from PurchaseLoader, one selected slot, a
 * status line and a checkout area, all shown or hidden by purchase and loading state.
 * populateViews wires click and focus listeners, builds the benefits list, records whether a
 * rewarded ad is ready, calls refresh and then publishes itself in the static instance, which
 * onStop clears. refresh rereads the loader and storage on every call, refills the slots, moves
 * the selection off an empty slot, and rebinds each slot through bindProduct and showPrice. Those
 * two helpers accumulate the longest label and the longest offer text into fields that refresh
 * resets first. Taps and focus changes go through selectSlot, which always ends in refresh.
 */
package billing;

import actions.ClickAction;
import app.ads.AdController;
import app.dialog.AppLog;
import app.dialog.BaseDialogFragment;
import app.dialog.DialogNav;
import app.dialog.BsvStorage;
import handlers.ListClickHandler;
import handlers.LongClickHandler;
import tasks.DelayedAction;

import com.galrarel.airquality.AirApplication;

import android.content.Context;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import ru.rustore.sdk.billingclient.model.product.ProductStatus;
import ru.rustore.sdk.billingclient.model.product.ProductSubscription;
import ru.rustore.sdk.billingclient.model.product.SubscriptionPeriod;

public class BillingDialog extends BaseDialogFragment {
    /**
     * Set at the end of populateViews and cleared in onStop, so it is null before setup finishes,
     * after the dialog stops, or when setup threw.
     */
    public static BillingDialog instance;
    /**
     * Longest offer text passed to showPrice during the current refresh; reset to null before the
     * three showPrice calls.
     */
    public String lastPriceText;
    public AdController adsHolder;
    /**
     * Longest of the prices and period descriptions bound during the current refresh; reset before
     * binding, then copied into the three annotation views and used to decide noProducts.
     */
    public String longestPriceLabel;
    /**
     * Holds whether storage reports a purchase, not an authorization result; when true, the slots
     * are emptied and the purchase controls hidden.
     */
    public boolean authorized;
    /**
     * Set when the user starts a reward or purchase path; once a later refresh sees a purchase
     * while this is set, the dialog dismisses itself.
     */
    public boolean rewardPending;
    public boolean noProducts;
    public boolean hasError;
    /**
     * Index 0 holds findProduct(2, 0), indexes 1 and 2 hold findProduct(1, 0) and findProduct(1,
     * 1); any entry may be null.
     */
    public final PurchaseItem[] productSlots;
    /**
     * Starts at slot 1; refresh moves it off a slot that has no product.
     */
    public int selectedSlot;
    public boolean adsAvailable;
    public boolean hintShown;

    public BillingDialog() {
        super(2131558631);
        this.longestPriceLabel = null;
        this.authorized = false;
        this.rewardPending = false;
        this.noProducts = false;
        this.hasError = false;
        this.productSlots = new PurchaseItem[]{null, null, null};
        this.selectedSlot = 1;
        this.adsAvailable = false;
        this.hintShown = false;
        this.dialogWidth = -1;
        this.dialogHeight = -2;
    }

    @Override
    public final void onStop() {
        instance = null;
        super.onStop();
    }

    @Override
    public final String getLogTag() {
        return "RuStoreBillingDialog";
    }

    @Override
    public final void populateViews() {
        super.populateViews();
        try {
            makeWindowTransparent();
            AppLog.trace("RuStoreBillingDialog", "onCreateDialog");
            // Requests a fresh product load before any view is bound.
            PurchaseLoader.getInstance().reload(getContext(), false);
            // Each BillingClickListener gets a mode number that picks its action; the three slot
            // buttons use modes 7, 8 and 0 and also get focus listeners that map to slots 1, 2 and
            // 0.
            findView(2131362317).setOnClickListener(new BillingClickListener(this, 3));
            findView(2131362317).setOnLongClickListener(new LongClickHandler(2, this));
            findView(2131362552).setOnClickListener(new BillingClickListener(this, 7));
            findView(2131362557).setOnClickListener(new BillingClickListener(this, 8));
            findView(2131362547).setOnClickListener(new BillingClickListener(this, 0));
            findView(2131362552).setOnFocusChangeListener(new ButtonFocusListener(this, 0));
            findView(2131362557).setOnFocusChangeListener(new ButtonFocusListener(this, 1));
            findView(2131362547).setOnFocusChangeListener(new ButtonFocusListener(this, 2));
            findView(2131361822).setOnClickListener(new BillingClickListener(this, 1));
            findView(2131361811).setOnClickListener(new BillingClickListener(this, 2));
            findView(2131362572).setOnClickListener(new BillingClickListener(this, 4));
            findView(2131361883).setOnClickListener(new BillingClickListener(this, 5));
            // adsAvailable is set only here, so the rewarded-ad entry reflects readiness when the
            // dialog was built.
            AdController ads = AirApplication.instance.galrarelAds;
            this.adsHolder = ads;
            boolean rewardedReady = false;
            if (ads != null && ads.isRewardedReady()) {
                rewardedReady = true;
            }
            this.adsAvailable = rewardedReady;

            ArrayList<String> benefits = new ArrayList<>();
            DialogNav.addIfNotEmpty(getString(2131886849), benefits);
            DialogNav.addIfNotEmpty(getString(2131886837), benefits);
            // Added only when an ad was ready, so every entry after it moves down by one position.
            if (this.adsAvailable) {
                DialogNav.addIfNotEmpty(getString(2131886327), benefits);
            }
            PurchaseLoader.getInstance();
            DialogNav.addIfNotEmpty(null, benefits);
            PurchaseLoader.getInstance();
            DialogNav.addIfNotEmpty(null, benefits);
            PurchaseLoader.getInstance();
            DialogNav.addIfNotEmpty(null, benefits);
            findView(2131362314).setOnClickListener(new ListClickHandler(1, this, benefits));
            findView(2131362545).setOnClickListener(new BillingClickListener(this, 6));
            setTextOrHide(2131362139, AirApplication.instance.getSettingsSummary(getContext()));
            findView(2131362639).setOnClickListener(new ClickAction(1));
            // Runs before instance is assigned, so this first refresh happens while
            // BillingDialog.instance does not yet point at this dialog.
            refresh();
            attachTouchListener(2131362317);
            attachTouchListener(2131361822);
            attachTouchListener(2131361811);
            attachTouchListener(2131362314);
            instance = this;
        } catch (Throwable error) {
            AppLog.traceErrorWithToast(getActivity(), "RuStoreBillingDialog", "onCreateDialog", error);
        }
    }

    @Override
    public final void refresh() {
        super.refresh();
        boolean purchased = false;
        boolean showCheckout;
        try {
            PurchaseLoader loader = PurchaseLoader.getInstance();
            getContext();
            // The purchase state comes from storage; the loader only has to be non-null for it to
            // be checked.
            if (loader != null && BsvStorage.getInstance(null).isPurchased(true, true, true)) {
                purchased = true;
            }
            this.authorized = purchased;
            // The rest of refresh still runs after dismiss is requested.
            if (this.rewardPending && purchased) {
                dismiss();
            }
            PurchaseItem[] slots = this.productSlots;
            // A purchased state empties all slots, so bindProduct hides every slot.
            if (this.authorized) {
                slots[2] = null;
                slots[1] = null;
                slots[0] = null;
            } else if (loader != null) {
                slots[0] = loader.findProduct(2, 0);
                slots[1] = loader.findProduct(1, 0);
                slots[2] = loader.findProduct(1, 1);
                AdController ads = AirApplication.instance.galrarelAds;
                if (ads != null) {
                    ads.isRewardedReady();
                }
                // These three checks run in order and move the selection from an empty slot: 0 to
                // 1, 1 to 2, 2 to 0, only if at least one slot has a product. With slots {A, null,
                // B} and selection 1 it stops at 2; with {A, null, null} and selection 1 it goes
                // to 2 and then to 0.
                if ((slots[0] != null || slots[1] != null || slots[2] != null) && slots[0] == null && this.selectedSlot == 0) {
                    this.selectedSlot = 1;
                }
                if ((slots[0] != null || slots[1] != null || slots[2] != null) && slots[1] == null && this.selectedSlot == 1) {
                    this.selectedSlot = 2;
                }
                if ((slots[0] != null || slots[1] != null || slots[2] != null) && slots[2] == null && this.selectedSlot == 2) {
                    this.selectedSlot = 0;
                }
            }
            // Reset so bindProduct builds the label only from this pass.
            this.longestPriceLabel = null;
            setVisibility(2131362581, this.authorized ? 4 : 0);
            setVisibleIf(2131361823, this.authorized);
            // Binds slot 1, then 2, then 0; each call returns true only for the selected slot when
            // it has a period description.
            boolean slotOneDetailsVisible = bindProduct(2131362552, 2131362554, 2131362555, 2131362556, 2131362553, this.productSlots[1], this.selectedSlot == 1, getContext());
            boolean slotThreeDetailsVisible = bindProduct(2131362557, 2131362559, 2131362560, 2131362561, 2131362558, this.productSlots[2], this.selectedSlot == 2, getContext());
            boolean slotTwoDetailsVisible = bindProduct(2131362547, 2131362548, 2131362549, 2131362550, 2131362551, this.productSlots[0], this.selectedSlot == 0, getContext());
            // All three annotation views get the same longest label.
            setText3(2131362556, this.longestPriceLabel);
            setText3(2131362561, this.longestPriceLabel);
            setText3(2131362550, this.longestPriceLabel);
            // True when nothing was bound or the selected slot showed no period; for example,
            // products bound while the selection sits on a slot without a period still give true.
            this.noProducts = TextUtils.isEmpty(this.longestPriceLabel) || (!slotOneDetailsVisible && !slotThreeDetailsVisible && !slotTwoDetailsVisible);
            // Despite the name, this is true while the loader is loading, purchasing or refreshing
            // authorization, or while either product list is loading.
            this.hasError = loader != null && (loader.loading || loader.purchasing || loader.authorizationRefreshing || (loader.inAppProducts != null && loader.inAppProducts.isLoadingProducts) || (loader.subscriptionProducts != null && loader.subscriptionProducts.isLoadingProducts));
            setVisibleIf(2131362139, !this.authorized);
            setVisibleIf(2131362545, !this.authorized && !this.noProducts);
            // On a television, the first refresh that shows the checkout button posts a delayed
            // action to it after 100 ms; hintShown keeps this to once per dialog.
            if (!this.authorized && !this.noProducts && !this.hintShown && BsvStorage.getInstance(null).isTelevision()) {
                this.hintShown = true;
                findView(2131362545).postDelayed(new DelayedAction(10, this), 100L);
            }
            String statusText = null;
            // While busy, the status shows a loading text with dots; otherwise it shows the
            // loader's last error message, which AuthorizationRefreshCallback sets or clears.
            if (this.hasError && !this.authorized) {
                statusText = DialogNav.addLoadingDots(getString(2131886534));
            } else if (loader != null && !this.authorized) {
                statusText = loader.errorMessage;
            }
            setTextOrHide(2131362131, statusText);
            View linkView = findView(2131362131);
            // A status text that names the store gets a tappable span. The site-name check runs
            // first because that text also contains the bare store name.
            if (!TextUtils.isEmpty(statusText) && (linkView instanceof TextView)) {
                TextView linkView2 = (TextView) linkView;
                int color = linkView2.getResources().getColor(2131099773, null);
                linkView2.setLinkTextColor(color);
                String lower = statusText.toLowerCase(Locale.ROOT);
                if (lower.contains("rustore.ru")) {
                    URLSpan span = new URLSpan("https://www.rustore.ru/instruction");
                    DialogNav.makeLinks(linkView2, new String[]{"rustore.ru"}, new ClickableSpan[]{span});
                } else if (lower.contains("rustore")) {
                    URLSpan span = new URLSpan("rustore://auth/");
                    DialogNav.makeLinks(linkView2, new String[]{"rustore"}, new ClickableSpan[]{span});
                }
            }
            // Reset so showPrice keeps only the longest offer text of this pass, which then fills
            // one summary view.
            this.lastPriceText = null;
            showPrice((this.authorized || this.noProducts || this.productSlots[0] == null) ? null : this.productSlots[0].getOfferText(), 2131362546, this.selectedSlot == 0);
            showPrice((this.authorized || this.noProducts || this.productSlots[1] == null) ? null : this.productSlots[1].getOfferText(), 2131362704, this.selectedSlot == 1);
            showPrice((this.authorized || this.noProducts || this.productSlots[2] == null) ? null : this.productSlots[2].getOfferText(), 2131362705, this.selectedSlot == 2);
            setText3(2131362074, this.lastPriceText);
            setVisibleIf(2131362539, this.hasError);
            setVisibleIf(2131362314, !this.hasError);
            // The checkout area shows when there is a status message or no products, nothing is
            // loading and nothing is purchased.
            if ((!TextUtils.isEmpty(statusText) || this.noProducts) && !this.hasError && !this.authorized) {
                showCheckout = true;
            }
             else {
                showCheckout = false;
            }
            setVisibleIf(2131362639, showCheckout);
            setVisibleIf(2131362572, showCheckout);

            if (showCheckout) {
                PurchaseLoader.getInstance();
            }
            setTextOrHide(2131361883, null);
        } catch (Throwable error) {
            AppLog.traceError("RuStoreBillingDialog", "refresh", error);
        }
    }

    /**
     * Hides the view when purchased or when there is no text. Otherwise it sets the text, shows
     * the view only for the selected slot and keeps the longer of this text and lastPriceText.
     * With "99" then "199", lastPriceText ends as "199"; texts of equal length keep the first.
     */
    public final void showPrice(String priceText, int viewId, boolean visible) {
        if (this.authorized || TextUtils.isEmpty(priceText)) {
            setVisibility(viewId, View.GONE);
            return;
        }
        setText3(viewId, priceText);
        setVisibleIf(viewId, visible);
        if (!TextUtils.isEmpty(this.lastPriceText) && this.lastPriceText.length() >= priceText.length()) {
            return;
        }
        this.lastPriceText = priceText;
    }

    /**
     * An index outside 0..2 leaves the selection unchanged but still refreshes.
     */
    public final void selectSlot(int slotIndex) {
        if (slotIndex >= 0 && slotIndex < 3) {
            this.selectedSlot = slotIndex;
            refresh();
        } else {
            refresh();
        }
    }

    /**
     * Focus selects a slot only on televisions, and only when focus is gained.
     */
    public final void onFocusChanged(int slotIndex, boolean hasFocus) {
        if (BsvStorage.getInstance(null).isTelevision() && hasFocus) {
            selectSlot(slotIndex);
        }
    }

    /**
     * Shows a slot only if its product has a non-empty price and a period description, and grows
     * longestPriceLabel from both texts. It returns whether the slot is selected and has a
     * description, which refresh uses for noProducts.
     */
    public final boolean bindProduct(int selectId, int priceId, int periodId, int annotationId, int focusId, PurchaseItem item, boolean selected, Context context) {
        boolean shown = false;
        String price = null;
        String periodDescription = null;
        // The price is read only when the product exists and its status is null or ACTIVE.
        if (item != null && ((item.product == null || item.product.getProductStatus() == null || item.product.getProductStatus() == ProductStatus.ACTIVE) && item.product != null)) {
            price = item.product.getPriceLabel();
        }
        if (item != null && !TextUtils.isEmpty(price) && item.product != null) {
            // Type 2 items get one fixed description; all other types derive it from the
            // subscription period.
            if (item.type == 2) {
                periodDescription = AirApplication.contextOrDefault(context).getString(2131886493);
            } else {
                ProductSubscription subscription = item.product.getSubscription();
                if (subscription != null) {
                    SubscriptionPeriod period = subscription.getSubscriptionPeriod();
                    if (period != null) {
                        // Years are checked before months, and 1 year and 12 months share one
                        // string. Other counts pass the number and the unit string to
                        // joinNonEmpty: 0 years and 9 months gives ("9", month string). Periods
                        // such as 0 years and 0 months leave the description null, which hides the
                        // slot.
                        if (period.getYears() == 1) {
                            periodDescription = AirApplication.loadString(2131886940);
                        } else if (period.getYears() > 1) {
                            periodDescription = DialogNav.joinNonEmpty(String.valueOf(period.getYears()), AirApplication.loadString(2131886940), true, ". ");
                        } else if (period.getMonths() == 1) {
                            periodDescription = AirApplication.loadString(2131886621);
                        } else if (period.getMonths() == 3) {
                            periodDescription = AirApplication.loadString(2131886622);
                        } else if (period.getMonths() == 6) {
                            periodDescription = AirApplication.loadString(2131886380);
                        } else if (period.getMonths() == 12) {
                            periodDescription = AirApplication.loadString(2131886940);
                        } else if (period.getMonths() > 0) {
                            periodDescription = DialogNav.joinNonEmpty(String.valueOf(period.getMonths()), AirApplication.loadString(2131886621), true, ". ");
                        }
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(periodDescription)) {
            setText3(priceId, price);
            setText3(periodId, periodDescription);
            // Price and period both compete, so the field ends as the longest text bound in this
            // pass.
            if (!TextUtils.isEmpty(price) && (TextUtils.isEmpty(this.longestPriceLabel) || this.longestPriceLabel.length() < price.length())) {
                this.longestPriceLabel = price;
            }
            if (!TextUtils.isEmpty(periodDescription) && (TextUtils.isEmpty(this.longestPriceLabel) || this.longestPriceLabel.length() < periodDescription.length())) {
                this.longestPriceLabel = periodDescription;
            }
            shown = true;
        }
        // On a television, the selected slot's marker is dimmed to half alpha unless its button
        // has focus.
        if (shown && selected && BsvStorage.getInstance(null).isTelevision()) {
            findView(focusId).setAlpha(findView(selectId).isFocused() ? 1.0f : 0.5f);
        }
        setVisibleIf(selectId, shown);
        setVisibleIf(priceId, shown);
        setVisibleIf(periodId, shown);
        setVisibleIf(focusId, shown && selected);
        // 4 is INVISIBLE and 8 is GONE, so an annotation keeps its space only for shown slots.
        setVisibility(annotationId, shown ? 4 : 8);
        if (selected && !TextUtils.isEmpty(periodDescription)) {
            // The checkout button text follows the selected item's type.
            setText3(2131362545, getString(item != null && item.type == 2 ? 2131886401 : 2131886418));
        }
        return selected && !TextUtils.isEmpty(periodDescription);
    }

}
