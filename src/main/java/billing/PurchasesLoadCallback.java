/*
 * Reports a failed purchases load through DialogNav.reportError, tagged with the loader's
 * identity; the message passes through AppLog.truncate with 15000, and a null throwable gives a
 * null message.
 */
package billing;

import app.async.FailureListener;
import app.dialog.AppLog;
import app.dialog.DialogNav;

public final class PurchasesLoadCallback implements FailureListener {

    public final PurchaseLoader owner;

    public PurchasesLoadCallback(PurchaseLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Throwable throwable) {
        DialogNav.reportError("loadPurchases failed: " + AppLog.truncate(15000, throwable == null ? null : throwable.getMessage()), AppLog.identify(this.owner, "RuStoreBilling"), null);
    }
}
