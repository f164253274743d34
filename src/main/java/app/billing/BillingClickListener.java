/*
 * Handles taps on the billing dialog's views, with the action code given at construction choosing
 * what a tap does. Actions 1 to 3 copy a loaded product, and for subscriptions an offer, into the
 * dialog's selection fields and redraw it. Action 4 opens a confirmation, 5 shows a rewarded ad, 0
 * dismisses, and any unknown code sends a technical report. Action 6 turns the current selection
 * into billing flow parameters and launches the purchase through the dialog's BillingManager. The
 * selection fields are shared state between these branches, so a selecting tap must come before
 * the purchase tap for any product to be bought.
 */
package app.billing;

import android.text.TextUtils;
import android.view.View;

import app.ads.AdController;
import app.airquality.AirActivityListener;
import app.bridge.CallbackHolder;
import app.dialog.AppLog;
import app.dialog.BsvActivity;
import app.dialog.DialogNav;
import app.dialog.ConfirmDialog;

import com.galrarel.airquality.AirApplication;
import com.galrarel.airquality.R;
import com.android.billingclient.api.BillingFlowParams;

import com.android.billingclient.api.ProductDetailsParams;

import adevents.RewardedAdEventListener;
import com.android.billingclient.api.BillingFlowParams.SubscriptionUpdateParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SubscriptionOfferDetails;
import com.android.billingclient.api.BillingResult;

public final class BillingClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick: 0 dismiss, 1 and 2 subscription offers, 3 one-time product, 4
     * confirm, 5 rewarded ad, 6 purchase, anything else a technical report.
     */
    public final int action;
    public final BillingDialog fragment;

    public BillingClickListener(BillingDialog dialog, int act) {
        action = act;
        fragment = dialog;
    }

    @Override
    public final void onClick(View v) {
        final BillingDialog duplicate = fragment;
        switch (action) {
            case 0: {
                duplicate.dismiss();
                return;
            }
            case 1: {
                final BillingDialog dialog = duplicate;
                // The selection changes only when both the subscription product and this offer are
                // loaded, so an early tap keeps the previous choice; the dialog is refreshed
                // either way.
                if (null != dialog.subscriptionPurchase && null != dialog.firstOffer) {
                    dialog.selectedButtonId = R.id.layoutBuy;
                    dialog.selectedPurchase = dialog.subscriptionPurchase;
                    dialog.selectedOffer = dialog.firstOffer;
                }
                dialog.refresh();
                return;
            }
            case 2: {
                final BillingDialog dialog = duplicate;
                if (null != dialog.subscriptionPurchase && null != dialog.secondOffer) {
                    dialog.selectedButtonId = R.id.layoutBuy2;
                    dialog.selectedPurchase = dialog.subscriptionPurchase;
                    dialog.selectedOffer = dialog.secondOffer;
                }
                dialog.refresh();
                return;
            }
            case 3: {
                final BillingDialog dialog = duplicate;
                if (null != dialog.inAppPurchase) {
                    dialog.selectedButtonId = R.id.buttonPrice3;
                    dialog.selectedPurchase = dialog.inAppPurchase;
                    // The one-time product has no offer, so the selected offer is cleared and the
                    // purchase branch falls back to the token taken from the product itself.
                    dialog.selectedOffer = null;
                }
                dialog.refresh();
                return;
            }
            case 4: {
                // The holder is built with code 6 and this dialog, so the confirmation's response
                // is tied to this same dialog.
                ConfirmDialog.create(BsvActivity.current, duplicate.getString(R.string.app_cancel_title_oneTime), null,
                        null, new CallbackHolder(6, duplicate));
                return;
            }
            case 5: {
                final BillingDialog dialog = duplicate;
                AdController ads = AirApplication.instance.galrarelAds;
                // With no ad controller the tap does nothing and the dialog stays open.
                if (null == ads) return;
                final BsvActivity activity = BsvActivity.current;
                final AirActivityListener listener = new AirActivityListener(activity);
                boolean success;
                // The ad is shown only when it is loaded and an activity is current; otherwise
                // DialogNav.setResult reports the failure through the listener, and its return
                // value decides whether the dialog closes.
                if (null != ads.rewardedAd && null != activity)
                {
                    // Starts as false, so an exception from setAdEventListener or show leaves the
                    // dialog open; it becomes true only after show returns.
                    success = false;
                    try {
                        // The event listener is attached before show so the ad's events reach the
                        // controller and the activity listener.
                        ads.rewardedAd.setAdEventListener(new RewardedAdEventListener(7, ads, listener, false));
                        ads.rewardedAd.show(activity);
                        AppLog.trace(AppLog.identify(ads, "YandexAds"), "runRewardedAds ");
                        success=true;
                    } catch (Throwable e) {
                        AppLog.traceError(AppLog.identify(ads, "YandexAds"), "runRewardedAds ", e);
                    }
                } else success = DialogNav.setResult(false, null, "runRewardedAds failed: mRewardedAd == null ", AppLog.identify(ads, "YandexAds"), listener);
                if (success) dialog.dismiss();
                return;
            }
            case 6: {
                final BillingDialog dialog = duplicate;
                // Redraws the dialog, then reads the selection made by actions 1 to 3; without a
                // BillingManager the tap ends here and the dialog stays open.
                dialog.refresh();
                final BillingManager manager = dialog.billingHelper;
                if (null != manager) {
                    final BsvActivity activity = dialog.activity;
                    final ProductDetails productDetails = dialog.selectedPurchase;
                    final SubscriptionOfferDetails offer = dialog.selectedOffer;
                    ProductDetailsParams productDetailsParams = null;
                    String offerImu = null;
                    // Any exception while building the parameters is logged and the parameters are
                    // reset to null, which the next block treats as a failed purchase.
                    try {
                        if (null != productDetails) {
                            ProductDetailsParams.Builder builder = new ProductDetailsParams.Builder();
                            builder.c = productDetails;
                            // The product's own token is set first; a non-empty token from the
                            // selected offer then replaces it. For action 2, secondOffer's token
                            // wins over the product's token.
                            if (null != productDetails.a()) {
                                String offerToken = productDetails.a().d;
                                if (null != offerToken) builder.d = offerToken;
                            }

                            offerImu = null != offer ? offer.a : null;
                            if (!TextUtils.isEmpty(offerImu)) {
                                if (TextUtils.isEmpty(offerImu)) {
                                    throw new IllegalArgumentException("offerToken can not be empty");
                                }
                                builder.d = offerImu;
                            }


                            // These checks repeat the builder's requirements, as their messages
                            // state: a product must be set, and a product whose j list is present
                            // needs a token.
                            ProductDetails productDetails1 = (ProductDetails) builder.c;
                            if (productDetails1 == null) {
                                throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
                            }
                            if (productDetails1.j != null && (String) builder.d == null) {
                                throw new NullPointerException("offerToken is required for constructing ProductDetailsParams for subscriptions.");
                            }
                            productDetailsParams = new ProductDetailsParams(builder);

                            // The offer token is cut to at most 15000 characters for the log, and
                            // pendingSku keeps a timestamp followed by the same text.
                            String message = "getProductDetailsParam offer=" + AppLog.truncate(15000, offerImu) + " " + manager.describeProductDetails(productDetails, offerImu);
                            AppLog.trace(AppLog.identify(manager, "BsvBilling5"), message);
                            manager.pendingSku = new java.util.Date().toString() + " " + message;

                        } else {
                            AppLog.trace(AppLog.identify(manager, "BsvBilling5"), "getProductDetailsParam. productDetails is null");
                        }
                    } catch (Throwable e) {
                        AppLog.traceError(AppLog.identify(manager, "BsvBilling5"), "getProductDetailsParam", e);
                        productDetailsParams = null;
                    }

                    try {
                        final BsvActivity current =
                                null == activity ? BsvActivity.current : activity;
                        if (null == current) {
                            AppLog.traceError(AppLog.identify(manager, "BsvBilling5"), "purchase failed. activity is null ", null);
                            return;
                        }
                        if (null == productDetailsParams) {
                            AppLog.traceError(AppLog.identify(manager, "BsvBilling5"), "purchase failed. productDetailsParams is null ", null);
                            return;
                        }
                        if (null == manager.billingClient) {
                            AppLog.traceError(AppLog.identify(manager, "BsvBilling5"), "purchase failed. mBillingClient is null", null);
                            DialogNav.showToast(current, R.string.sCriticalError);
                            return;
                        }
                        BillingFlowParams.Builder bfpb = new BillingFlowParams.Builder();
                        // The flow parameters always carry this update object with c set to true,
                        // alongside a list holding exactly one product.
                        SubscriptionUpdateParams ucpb = new SubscriptionUpdateParams();
                        ucpb.c = true;

                        bfpb.d = ucpb;
                        final List<ProductDetailsParams> productDetailsParamsList = Arrays.asList(productDetailsParams);
                        bfpb.c = new ArrayList<>(productDetailsParamsList);

                        BillingFlowParams flowParams = bfpb.u();
                        // The launch result is kept on the manager; a result that is not OK is
                        // logged with the parameters and shown as a can't-buy toast, and the
                        // dialog stays open.
                        manager.lastBillingResult = manager.billingClient.f(current, flowParams);
                        if (!BillingManager.isResultOk(manager.lastBillingResult)) {
                            String message = " ProductDetailsParams: " + AppLog.truncate(15000, productDetailsParams.toString());
                            AppLog.traceError(AppLog.identify(manager, "BsvBilling5"), "purchase failed. " + message, null);
                            DialogNav.showToast(current, R.string.sCanNotBuy);
                            return;
                        }
                        String message = " ProductDetailsParams: " + AppLog.truncate(15000, productDetailsParams.toString());
                        AppLog.trace(AppLog.identify(manager, "BsvBilling5"), "purchase OK. " + message);
                    } catch (Throwable e) {
                        AppLog.traceError(AppLog.identify(manager, "BsvBilling5"), "purchase ", e);
                        return;
                    }

                    // The dialog is closed only after an OK launch, because every failure path
                    // above returns first.
                    duplicate.dismiss();
                }
                return;
            }
            default: {
                // Any action outside 0 to 6 ends up here.
                AppLog.sendTechnicalReport(duplicate.activity, "From billing", null);
                return;
            }
        }
    }
}
