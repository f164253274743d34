// Stand-in for Google Play Billing's request-timeout task, not the real library: tells the
// purchase-history listener that the call timed out.
package com.android.billingclient.api;

public final class HistoryTimeout implements Runnable {
    public final int operation;
    public final BillingClient client;
    public final PurchaseHistoryResponseListener listener;

    public HistoryTimeout(int operation, BillingClient client, PurchaseHistoryResponseListener listener) {
        this.operation = operation;
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void run() {
        client.w(24, operation, BillingResults.TIMEOUT);
        listener.onPurchaseHistoryResponse(BillingResults.TIMEOUT, null);
    }
}
