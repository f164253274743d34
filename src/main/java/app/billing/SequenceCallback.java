/*
 * Chains the billing queries in order: each step's callback starts the next query and passes a
 * SequenceCallback for the following step, using the BillingManager held in the owner's delegate.
 * Step 0 queries subscription product details. Step 1 marks a query in progress, queries purchases
 * and then subscription history. Any later step queries in-app history with no callback, which
 * ends the chain.
 */
package app.billing;

import android.content.Context;

import app.bridge2.ILocationService;

import app.dialog.ListCallback;

import com.galrarel.airquality.AirApplication;

import java.util.List;

public final class SequenceCallback implements ListCallback {
    public final int step;
    public final ILocationService owner;

    public SequenceCallback(ILocationService owner, int step) {
        this.step = step;
        this.owner = owner;
    }

    @Override
    public final void onLoaded(boolean isDataReady, List data) {
        // The isDataReady flag is ignored, so each step starts even when the previous query
        // failed.
        switch (step) {
            case 0: {
                ILocationService state = owner;
                BillingManager.queryProductDetails((BillingManager) state.delegate, false, new SequenceCallback(state, 1));
                break;
            }
            case 1: {
                ILocationService state = owner;
                BillingManager manager = (BillingManager) state.delegate;
                // The context is null here, so the one used comes from
                // AirApplication.contextOrDefault.
                final Context context = null;
                manager.queryInProgress = true;
                manager.productsLoaded = false;
                final boolean loadPurchaseState = true;
                manager.maybeQueryPurchases(AirApplication.contextOrDefault(context), loadPurchaseState);
                BillingManager.queryPurchaseHistory(manager, false, new SequenceCallback(state, 2));
                break;
            }
            // Reached for step 2 and any higher step.
            default:
                BillingManager.queryPurchaseHistory((BillingManager) owner.delegate, true, null);
                break;
        }
    }
}
