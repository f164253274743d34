// Stand-in for Google Play Billing's PurchasesResponseListener, not the real library: the callback the stand-in client answers.
package com.android.billingclient.api;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, java.util.List<Purchase> list);
}
