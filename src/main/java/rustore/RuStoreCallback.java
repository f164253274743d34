/*
 * Bridges a store-change notice to PurchaseLoader. It logs under the loader's identity and then
 * asks the loader to reload the purchases with the given context, passing true.
 */
package rustore;

import android.content.Context;

import app.dialog.AppLog;

import billing.PurchaseLoader;

/**
 * Callback handed to the RuStore client: when the store reports a change, the purchases are read
 * again.
 */
public final class RuStoreCallback {
    public final PurchaseLoader loader;

    public RuStoreCallback(PurchaseLoader loader) {
        this.loader = loader;
    }

    public void onStoreChanged(Context context) {
        AppLog.trace(AppLog.identify(loader, "RuStoreBilling"), "store changed");
        // The loader must be non-null, as must AppLog.identify's result for logging. Here true is
        // always passed as the second argument.
        loader.refreshPurchases(context, true);
    }
}
