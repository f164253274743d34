// Stand-in for Google Play Billing's PurchasesUpdatedListener, not the real library: the callback the stand-in client answers.
package com.android.billingclient.api;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, java.util.List<Purchase> list);
}
