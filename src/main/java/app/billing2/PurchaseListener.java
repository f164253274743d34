/*
 * Implemented by BillingCallback, which forwards each state to BillingManager.setPurchased
 * together with the store it was built for.
 */
package app.billing2;

import android.content.Context;

/**
 * Receives a store's purchase state: state 1 is a subscription, 2 a one-time product and 0 clears
 * the purchase; purchased tells whether the store confirmed it. Without a listener the stores write
 * BsvStorage.setPurchasedBy directly.
 */
public interface PurchaseListener {
    void onPurchaseState(int state, Context context, String productId, boolean purchased);
}
