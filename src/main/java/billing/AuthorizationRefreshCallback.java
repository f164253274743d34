/*
 * Receives the result of an asynchronous authorization-status refresh and writes it into the
 * shared PurchaseLoader as a state code, an error message and the refreshing flag. Both paths
 * update the loader fields first, then call onAuthorizationUpdated with the captured context and
 * UI flag, log, and clear authorizationRefreshing last.
 */
package billing;

import app.async.FailureListener;
import app.async.NodeSink;
import app.dialog.AppLog;

import android.content.Context;

import ru.rustore.sdk.billingclient.model.user.UserAuthorizationStatus;

public final class AuthorizationRefreshCallback implements NodeSink, FailureListener {

    public final PurchaseLoader owner;
    public final boolean authorizedUi;
    public final Context context;

    public AuthorizationRefreshCallback(PurchaseLoader owner, boolean authorizedUi, Context context) {
        this.owner = owner;
        this.authorizedUi = authorizedUi;
        this.context = context;
    }

    @Override
    public void onFailure(Throwable error) {
        PurchaseLoader loader = this.owner;
        // -4 marks a failed refresh; the message falls back to a fixed text when the throwable is
        // null.
        loader.authorizationState = -4;
        loader.errorMessage = error == null ? "Authorization unknown error" : error.getLocalizedMessage();
        loader.onAuthorizationUpdated(this.context, this.authorizedUi);
        AppLog.traceError(AppLog.identify(loader, "RuStoreBilling"), "refresh Authorization failed ", error);
        loader.authorizationRefreshing = false;
    }

    @Override
    public void onSuccess(Object obj) {
        UserAuthorizationStatus authorizationStatus = (UserAuthorizationStatus) obj;
        PurchaseLoader loader = this.owner;
        loader.errorMessage = null;
        // Encodes the result as 1 for authorized, 0 for not authorized and -3 when the status
        // object is null; for example getAuthorized() returning false stores 0.
        loader.authorizationState = authorizationStatus == null ? -3 : authorizationStatus.getAuthorized() ? 1 : 0;
        boolean authorizedUi = this.authorizedUi;
        Context context = this.context;
        loader.onAuthorizationUpdated(context, authorizedUi);
        AppLog.trace(AppLog.identify(loader, "RuStoreBilling"), "refresh Authorization=" + loader.authorizationState);
        // Cleared only after onAuthorizationUpdated returns, so anything that reads the flag
        // during that call still sees the refresh as in progress.
        loader.authorizationRefreshing = false;
    }
}
