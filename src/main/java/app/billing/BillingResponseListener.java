/*
 * Receives the asynchronous results of the product details, purchase history and current purchases
 * queries and writes them into the shared BillingManager. The manager's arrays are indexed 1 for
 * in-app queries and 0 for subscriptions. Product details are stored and their offer tags scanned,
 * history records are stored and logged while a stored flag is set, and each current purchase goes
 * to handlePurchase. Each response then calls the ListCallback, which lets a caller chain the next
 * query.
 */
package app.billing;

import android.text.TextUtils;

import app.dialog.AppLog;
import app.dialog.BsvStorage;
import app.dialog.ListCallback;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.galrarel.airquality.AirApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SubscriptionOfferDetails;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;

/**
 * @brief Listener for the product details, purchase history and purchases query responses
 */
public final class BillingResponseListener implements ProductDetailsResponseListener, PurchaseHistoryResponseListener, PurchasesResponseListener {
    public final BillingManager billingManager;
    public final boolean isInApp;
    public final ListCallback callback;

    public BillingResponseListener(BillingManager billingManager, boolean isInApp, ListCallback callback) {
        this.billingManager = billingManager;
        this.isInApp = isInApp;
        this.callback = callback;
    }

    @Override
    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
        final BillingManager manager = billingManager;
        // The result is stored even on failure, while the list is stored only on success.
        manager.billingResults[isInApp ? 1 : 0] = result;
        if (BillingManager.isResultOk(result)) {
            manager.productDetailsLists[isInApp ? 1 : 0] = list;

            HashSet<String> hidden = null;
            if (!isInApp) // subscriptions
            {
                for (ProductDetails details : list) {
                    ArrayList<SubscriptionOfferDetails> offers = details.j;
                    if (null == offers) continue;
                    for (SubscriptionOfferDetails offer : offers) {
                        List<String> tags = offer.c;
                        if (null == tags) continue;
                        for (String tag : tags) {
                            // A tag such as "hide-pro-year" adds both "pro-year" and "pro_year" to
                            // the set; a bare "hide-" is skipped by the length check.
                            if (tag.startsWith("hide-") && tag.length() > 5) {
                                final String skuName = tag.substring(5);
                                if (!TextUtils.isEmpty(skuName)) {
                                    if (null == hidden) hidden = new HashSet<>();
                                    hidden.add(skuName);
                                    if (skuName.contains("-")) {
                                        hidden.add(skuName.replace("-", "_"));
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The set is replaced only when at least one such tag was found; otherwise the earlier
            // set is kept.
            if (null != hidden) {
                manager.purchasedSkuSet = hidden;
            }
        }

        String id = isInApp ? "isInApp=true" : "isInApp=false";
        AppLog.traceMaybeError(AppLog.identify(manager, "BsvBilling5"), "queryProductDetailsAsync " + id + " " + BillingManager.describeBillingResult(result) + "\r\n" + manager.describeProductDetailsList(list), !BillingManager.isResultOk(result));

        // Only the success flag is passed on; the product list itself stays on the manager.
        callback.onLoaded(BillingManager.isResultOk(result), null);
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> purchasesHistoryList) {
        final BillingManager manager = billingManager;
        final boolean isInApp = this.isInApp;
        ListCallback c = this.callback;
        try {
            if (BillingManager.isResultOk(result) && null != purchasesHistoryList) {
                // The flag is read once, and the loop writes true on the first subscription record
                // and skips the write for later records.
                boolean isPurchasedSubsInHistory = BsvStorage.getInstance(AirApplication.contextOrDefault(null)).getBoolean("isPurchasedSubsInHistory", false);
                manager.pendingPurchases[isInApp ? 1 : 0] = purchasesHistoryList;
                for (PurchaseHistoryRecord record : purchasesHistoryList) {
                    if (!isInApp && !isPurchasedSubsInHistory) {
                        BsvStorage.getInstance(AirApplication.contextOrDefault(null)).putBoolean("isPurchasedSubsInHistory", true);
                        isPurchasedSubsInHistory = true;
                    }
                    // The record's date comes from its purchaseTime value, read as milliseconds.
                    AppLog.trace(AppLog.identify(manager, "BsvBilling5"), "purchasesHistory " + "isInApp=" + isInApp + " " + AppLog.listToString(record.a()) + " date=" + new java.util.Date(record.c.optLong("purchaseTime")).toString());
                }
            }
            // The callback is told true even when the result is not OK or the list is null; it
            // receives false only when an exception is thrown above.
            if (null != c) {
                c.onLoaded(true, null);
            }
        } catch (Throwable e) {
            AppLog.traceError(AppLog.identify(manager, "BsvBilling5"), "PurchaseHistoryResponseListener", e);
            if (null != c) {
                c.onLoaded(false, null);
            }
        }
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
        final BillingManager manager = billingManager;
        final boolean isInApp = this.isInApp;
        try {
            manager.lastQueryTime = System.currentTimeMillis();
            String message = "PurchasesResponseListener " + " "
                    + BillingManager.describeBillingResult(result)
                    + " size=" + (null == purchases ? -1 : purchases.size() + " isInApp=" + isInApp);

            if (!BillingManager.isResultOk(result)) {
                AppLog.traceError(AppLog.identify(manager, "BsvBilling5"), message, null);
            } else {
                AppLog.trace(AppLog.identify(manager, "BsvBilling5"), message);
            }

            if (null != purchases && BillingManager.isResultOk(result)) {
                // Null entries are skipped silently, and entries that are not Purchase objects are
                // logged as errors.
                for (Object p : purchases) {
                    if (null != p) {
                        if (p instanceof Purchase) {
                            Purchase purchase = (Purchase) p;
                            manager.handlePurchase(purchase, result);
                        } else {
                            AppLog.traceError(AppLog.identify(manager, "BsvBilling5"), "PurchasesResponseListener o not instanceof Purchase. isInApp=" + isInApp, null);
                        }
                    }
                }
            }


            // The raw list is passed on whether or not the result is OK; an exception earlier in
            // this method means the callback is never called.
            callback.onLoaded(BillingManager.isResultOk(result), purchases);
        } catch (Throwable e) {
            AppLog.traceError(AppLog.identify(manager, "BsvBilling5"), "PurchasesResponseListener isInApp=" + isInApp, e);
        }
    }
}
