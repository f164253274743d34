/*
 * Records the outcome of a purchases query on the BillingManager: the query time, the returned
 * list in lockObjects[1], and a saved purchase state. It acts on every in-app result, but on
 * subscription results only when the data is ready.
 */
package app.billing;

import android.content.Context;

import app.dialog.ListCallback;

import java.util.List;

public final class BillingRefreshCallback implements ListCallback {
    public final BillingManager manager;
    public final boolean inApp;
    public final Context context;
    public final boolean loadPurchaseState;

    public BillingRefreshCallback(BillingManager manager, boolean inApp, Context context, boolean loadPurchaseState) {
        this.manager = manager;
        this.inApp = inApp;
        this.context = context;
        this.loadPurchaseState = loadPurchaseState;
    }

    @Override
    public final void onLoaded(boolean isDataReady, List data) {
        // A subscription result whose data is not ready leaves the manager untouched; an in-app
        // result is stored even when not ready.
        if (inApp || isDataReady) {
            final long now = System.currentTimeMillis();
            manager.lastQueryTime = now;
            boolean hasPurchase = BillingManager.hasPurchased(data);
            manager.lockObjects[1] = data;
            if (isDataReady) {
                // Saves state 2 with whether any purchase was found. A ready in-app query that
                // found nothing and was not started with loadPurchaseState also saves state 0 with
                // false.
                manager.savePurchaseState(2, context, null, hasPurchase);
            }
            if (inApp && isDataReady && !hasPurchase && !loadPurchaseState) {
                manager.savePurchaseState(0, context, null, false);
            }
        }
    }
}
