// Stand-in for RuStore billing's client, not the real SDK: it asks the platform whether the store
// application is installed and, since no store service can be reached from here, answers every
// request on the main thread with "not installed" (or, if the package is present, with no
// purchases and a user that is not authorised). A purchase is always refused. c is the products
// handle the app's product query goes through: the stand-in has none (null).
package ru.rustore.sdk.billingclient;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.async.FailureListener;
import app.async.NodeSink;

import java.util.ArrayList;

import ru.rustore.sdk.billingclient.model.purchase.Purchase;
import ru.rustore.sdk.billingclient.model.user.UserAuthorizationStatus;

public final class RuStoreBillingClient {
    public static final String STORE_PACKAGE = "ru.vk.store";
    /** The last deeplink intent handed to g(), kept for the report. */
    public static volatile Uri lastDeeplink;

    public final Context context;
    public final String consoleApplicationId;
    public final String deeplinkScheme;
    public final Object logger;
    public final Object callback;
    public Object c;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RuStoreBillingClient(Context context, String consoleApplicationId, String deeplinkScheme, Object logger, Object callback) {
        this.context = context;
        this.consoleApplicationId = consoleApplicationId;
        this.deeplinkScheme = deeplinkScheme;
        this.logger = logger;
        this.callback = callback;
    }

    /** onNewIntent: keeps a deeplink that came back from the store; no payment can be pending. */
    public static boolean g(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return false;
        }
        lastDeeplink = data;
        return true;
    }

    public boolean isStoreInstalled() {
        try {
            context.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    private Throwable notInstalled() {
        return new IllegalStateException("RuStore is not installed (rustore.ru)");
    }

    public void getPurchases(final NodeSink onSuccess, final FailureListener onFailure) {
        final boolean installed = isStoreInstalled();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!installed) {
                    if (onFailure != null) onFailure.onFailure(notInstalled());
                } else if (onSuccess != null) {
                    onSuccess.onSuccess(new ArrayList<Purchase>());
                }
            }
        });
    }

    public void getAuthorizationStatus(final NodeSink onSuccess, final FailureListener onFailure) {
        final boolean installed = isStoreInstalled();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!installed) {
                    if (onFailure != null) onFailure.onFailure(notInstalled());
                } else if (onSuccess != null) {
                    onSuccess.onSuccess(new UserAuthorizationStatus(false));
                }
            }
        });
    }

    public void purchaseProduct(String productId, final NodeSink onSuccess, final FailureListener onFailure) {
        final Throwable refused = isStoreInstalled()
                ? new IllegalStateException("Purchases are not available: the user is not authorised")
                : notInstalled();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onFailure != null) onFailure.onFailure(refused);
            }
        });
    }
}
