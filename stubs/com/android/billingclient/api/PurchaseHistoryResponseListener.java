// Stand-in for Google Play Billing's PurchaseHistoryResponseListener, not the real library: the callback the stand-in client answers.
package com.android.billingclient.api;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult result, java.util.List<PurchaseHistoryRecord> list);
}
