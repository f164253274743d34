/*
 * Holds the process's RuStore billing state in one lazily created instance and drives it by
 * callbacks: reload asks for the authorization status, onAuthorizationUpdated then loads products
 * and purchases when authorised, and refreshPurchases and purchase start store requests whose
 * handlers clear the loading or purchasing flag. Those flags stop a second request of the same
 * kind while one runs. Every state change ends in refreshDialog, which redraws the open
 * BillingDialog if there is one. Through BsvCallbacks, onStart and addListener refresh purchases
 * at most every two minutes and removeListener opens the dialog.
 */
package billing;

import android.content.Context;
import android.text.TextUtils;

import app.async.FailureListener;
import app.async.NodeSink;
import app.billing2.PurchaseListener;
import app.core.CallbackDispatcher;
import app.dialog.AppLog;
import app.dialog.BsvActivity;
import app.dialog.BsvCallbacks;
import app.dialog.BsvStorage;

import com.galrarel.airquality.AirApplication;

import ru.rustore.sdk.billingclient.RuStoreBillingClient;

/**
 * RuStore side of the billing: keeps the client, the three product groups (in-app 2,
 * subscriptions 1, fallback -1), the user's authorization and the purchase refresh. Purchase state
 * reaches storage only through the listener (or BsvStorage.setPurchasedBy without one).
 */
public final class PurchaseLoader implements BsvCallbacks {
    /**
     * Created by getInstance; nothing in this class resets it.
     */
    public static PurchaseLoader instance;
    public static String deeplinkScheme;

    /**
     * Read here only to choose reload's error text when there is no client.
     */
    public String appId;
    public PurchaseListener listener;
    /**
     * Not assigned in this class; reload, refreshPurchases and purchase do nothing while it is
     * null, and isRuStoreInstalled reports false.
     */
    public RuStoreBillingClient client;
    public boolean initRequested = false;
    public boolean initActive = false;
    /**
     * Any group may be null; findProduct and loadProducts treat a null group as empty.
     */
    public PurchasesList inAppProducts;
    public PurchasesList subscriptionProducts;
    public PurchasesList fallbackProducts;
    /** A purchase-list request is running. */
    public boolean loading = false;
    /** A purchase flow is running. */
    public boolean purchasing = false;
    /**
     * Set by reload before the status request and never cleared in this class; while it stays set,
     * later reloads return at once.
     */
    public boolean authorizationRefreshing = false;
    /** -1 unknown, 0 not authorised, 1 authorised, -3 no status, -4 refresh failed. */
    public int authorizationState = -1;
    public String errorMessage;
    /**
     * Time the last purchase load started, 0 before the first; set when the request starts, not
     * when it succeeds.
     */
    public long lastRefreshTime = 0;

    public static PurchaseLoader getInstance() {
        if (instance == null) {
            synchronized (PurchaseLoader.class) {
                // The second null check inside the lock keeps two threads that both saw null from
                // each creating an instance.
                if (instance == null) {
                    instance = new PurchaseLoader();
                }
            }
        }
        return instance;
    }

    public boolean isRuStoreInstalled() {
        return client != null && client.isStoreInstalled();
    }

    /** type 2 reads the in-app group, 1 the subscriptions; index is the position among active products. */
    public PurchaseItem findProduct(int type, int index) {
        // Any type other than 2 or 1 reads the fallback group, and a missing group gives null.
        PurchasesList list = type == 2 ? inAppProducts : type == 1 ? subscriptionProducts : fallbackProducts;
        return list == null ? null : list.getProductAt(index);
    }

    /** Asks the store for the user's authorization; products and purchases follow in onAuthorizationUpdated. */
    public void reload(Context context, boolean authorizedUi) {
        if (client == null) {
            // The text tells an empty appId apart from a client that was never created; it is kept
            // in errorMessage and logged.
            errorMessage = TextUtils.isEmpty(appId) ? "RuStore billing: appID is empty" : "RuStore billing is not initialised";
            AppLog.traceError(AppLog.identify(this, "RuStoreBilling"), "reload " + errorMessage, null);
            return;
        }
        // A status request already running makes this a no-op, so repeated clicks do not stack
        // requests.
        if (authorizationRefreshing) {
            return;
        }
        authorizationRefreshing = true;
        AuthorizationRefreshCallback callback = new AuthorizationRefreshCallback(this, authorizedUi, context);
        // The same callback object is both success and failure handler and carries authorizedUi
        // and context to the answer.
        client.getAuthorizationStatus(callback, callback);
        // The dialog is redrawn at once, while the status request is still running.
        refreshDialog();
    }

    public void onAuthorizationUpdated(Context context, boolean authorizedUi) {
        // Only state 1 loads anything; any other state just redraws. authorizedUi becomes the
        // force flag of refreshPurchases, so the answer to a user-started reload bypasses the
        // two-minute limit.
        if (authorizationState == 1) {
            loadProducts(context);
            refreshPurchases(context, authorizedUi);
        }
        refreshDialog();
    }

    public void loadProducts(Context context) {
        if (inAppProducts != null) inAppProducts.loadProducts(context);
        if (subscriptionProducts != null) subscriptionProducts.loadProducts(context);
    }

    /** Loads the user's purchases; without force at most once in two minutes. */
    public void refreshPurchases(Context context, boolean force) {
        // loading is set before the request and cleared in both handlers, so a second load cannot
        // start while one runs.
        if (client == null || loading) {
            return;
        }
        long now = System.currentTimeMillis();
        // Example: a call 90 seconds after the last start is skipped (90000 < 120000), one after
        // 130 seconds runs; force or a first call always runs.
        if (!force && lastRefreshTime != 0 && now - lastRefreshTime < 120000) {
            return;
        }
        lastRefreshTime = now;
        loading = true;
        final Context appContext = AirApplication.contextOrDefault(context);
        AppLog.trace(AppLog.identify(this, "RuStoreBilling"), "loadPurchases started");
        // The dispatcher spreads the list over the three groups and clears a stale purchase flag.
        final NodeSink groups = new CallbackDispatcher(5, this, appContext);
        final FailureListener failure = new PurchasesLoadCallback(this);
        client.getPurchases(new NodeSink() {
            @Override
            public void onSuccess(Object value) {
                // The flag and error are reset before the result is spread over the groups, so the
                // redraw that follows sees a finished load.
                loading = false;
                errorMessage = null;
                groups.onSuccess(value);
                refreshDialog();
            }
        }, new FailureListener() {
            @Override
            public void onFailure(Throwable error) {
                loading = false;
                // A null error gets a fixed text; otherwise the error's own message is kept, which
                // may itself be null.
                errorMessage = error == null ? "loadPurchases failed" : error.getMessage();
                failure.onFailure(error);
                refreshDialog();
            }
        });
    }

    /** Starts the store's purchase flow for one item; the stand-in store refuses it. */
    public void purchase(Context context, final PurchaseItem item, final BillingDialogListener resultListener) {
        // A missing client or item, or a purchase already running, drops the call without telling
        // resultListener.
        if (client == null || item == null || purchasing) {
            return;
        }
        purchasing = true;
        AppLog.trace(AppLog.identify(item, "RuStorePurchaseItem"), "purchase " + item);
        client.purchaseProduct(item.productId, new NodeSink() {
            @Override
            public void onSuccess(Object value) {
                // Success only ends the flow and redraws; nothing about the bought product is
                // written here.
                purchasing = false;
                refreshDialog();
            }
        }, new FailureListener() {
            @Override
            public void onFailure(Throwable error) {
                purchasing = false;
                errorMessage = error == null ? null : error.getMessage();
                // The failure goes to resultListener through DialogNav.reportError, logged under
                // the item's tag.
                app.dialog.DialogNav.reportError(AppLog.truncate(15000, errorMessage), AppLog.identify(item, "RuStorePurchaseItem"), resultListener);
                refreshDialog();
            }
        });
        refreshDialog();
    }

    public void refreshDialog() {
        BillingDialog dialog = BillingDialog.instance;
        if (dialog != null) {
            dialog.refresh();
        }
    }

    @Override
    public String getTitle(Context context) {
        // Without any purchase the title is a fixed string resource; with one it is the
        // subscription text from BsvCallbacks.
        if (!BsvStorage.getInstance(context).isPurchased(true, true, true)) {
            return context.getString(2131886154);
        }
        return BsvCallbacks.getSubscriptionText(context);
    }

    @Override
    public void addListener(BsvActivity activity) {
        refreshPurchases(activity, false);
    }

    /** Opens the RuStore purchase dialog. */
    @Override
    public boolean removeListener(BsvActivity activity) {
        // Returns false only for a null activity; a failure to show the dialog is logged and still
        // returns true.
        if (activity == null) {
            AppLog.trace("RuStoreBillingDialog", "create wrong params");
            return false;
        }
        try {
            new BillingDialog().show(activity.getSupportFragmentManager(), "RuStoreBillingDialog");
        } catch (Throwable e) {
            AppLog.traceError("RuStoreBillingDialog", "create", e);
        }
        return true;
    }

    @Override
    public boolean isEnabled() {
        // Reports this billing as not enabled whatever the client or authorization state.
        return false;
    }

    @Override
    public void onStart(Context context) {
        refreshPurchases(context, false);
    }
}
