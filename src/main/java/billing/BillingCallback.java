/*
 * Adapter from PurchaseListener to BillingManager.setPurchased: store is reduced to the test store
 * == 1, so any value other than 1 is treated like store 0, and context is not passed on. state,
 * purchased and productId go through unchanged.
 */
package billing;

import android.content.Context;

import app.billing2.PurchaseListener;

/**
 * Hands one store's purchase state to the store router: store 0 is Google Play, 1 is RuStore.
 */
public final class BillingCallback implements PurchaseListener {
    public final billing2.BillingManager manager;
    public final int store;

    public BillingCallback(billing2.BillingManager manager, int store) {
        this.manager = manager;
        this.store = store;
    }

    @Override
    public void onPurchaseState(int state, Context context, String productId, boolean purchased) {
        manager.setPurchased(store == 1, purchased, state, productId);
    }
}
