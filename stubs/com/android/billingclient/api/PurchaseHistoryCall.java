// Stand-in for Google Play Billing's purchase-history request task, not the real library: run on
// the client's executor, it answers the listener with the client's state and the history of the
// asked type (empty unless a test reported a purchase).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class PurchaseHistoryCall implements Callable<Object> {
    public final BillingClient client;
    public final String productType;
    public final PurchaseHistoryResponseListener listener;
    public final int operation;

    public PurchaseHistoryCall(BillingClient client, String productType, PurchaseHistoryResponseListener listener, int operation) {
        this.client = client;
        this.productType = productType;
        this.listener = listener;
        this.operation = operation;
    }

    @Override
    public Object call() {
        final BillingResult result = client.b() ? BillingResults.OK : BillingResults.k;
        client.w(2, operation, result);
        final ArrayList<PurchaseHistoryRecord> list = new ArrayList<>();
        synchronized (client.owned) {
            for (PurchaseHistoryRecord record : client.history) {
                if (productType.equals(record.c.optString("type"))) list.add(record);
            }
        }
        client.u().post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(result, list);
            }
        });
        return null;
    }
}
