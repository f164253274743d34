// Stand-in for Google Play Billing's BillingClient, not the real library: there is no Play Store
// service here, so the connection always finishes as BILLING_UNAVAILABLE, the client never becomes
// ready, queries answer "service disconnected" with empty lists (no products, no purchases) and a
// purchase launch is refused. Letters are the names the app calls: b()=isReady, c()=product
// details, d()=purchases, e()=acknowledge, f()=launch, g()=startConnection, h()=run with timeout,
// i()=last result, l()=executor, u()=main handler, w()=log an answered call.
package m2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import billingclient.BillingListener;
import billingclient.BillingResponse;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BillingClient {
    public static final int DISCONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;
    public static final int CLOSED = 3;

    public final Context context;
    public final PurchasesUpdatedListener purchasesUpdatedListener;
    public final Object pendingPurchasesOptions;
    public volatile int state = DISCONNECTED;
    public BillingResult lastResult;
    public final StringBuilder callLog = new StringBuilder();
    private Handler handler;
    private ExecutorService executor;

    public BillingClient(Context context, PurchasesUpdatedListener listener, Object pendingPurchasesOptions) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
        this.pendingPurchasesOptions = pendingPurchasesOptions;
    }

    /** isReady: only a finished, successful connection is ready; the stand-in never gets one. */
    public boolean b() {
        return state == CONNECTED;
    }

    /** queryProductDetailsAsync: no products are sold through the stand-in. */
    public void c(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        BillingResult result = b() ? BillingResults.OK : BillingResults.k;
        w(2, 7, result);
        listener.onProductDetailsResponse(result, new ArrayList<ProductDetails>());
    }

    /** queryPurchasesAsync: the stand-in holds no purchases. */
    public void d(BillingParams params, PurchasesResponseListener listener) {
        BillingResult result = b() ? BillingResults.OK : BillingResults.k;
        w(2, 9, result);
        listener.onQueryPurchasesResponse(result, new ArrayList<com.android.billingclient.api.Purchase>());
    }

    /** acknowledgePurchase: with no purchases there is nothing to acknowledge. */
    public void e(BillingParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result = b() ? new BillingResult(8, "Item not owned.") : BillingResults.k;
        w(2, 3, result);
        listener.onAcknowledgeResponse(result);
    }

    /** launchBillingFlow: always refused; the update listener hears the same answer. */
    public BillingResult f(Activity activity, BillingFlowParams params) {
        final BillingResult result = BillingResults.UNAVAILABLE;
        w(3, 2, result);
        if (purchasesUpdatedListener != null) {
            u().post(new Runnable() {
                @Override
                public void run() {
                    purchasesUpdatedListener.onPurchasesUpdated(result, null);
                }
            });
        }
        return result;
    }

    /** startConnection: answers the listener on the main thread with BILLING_UNAVAILABLE. */
    public void g(final BillingListener listener) {
        if (state == CONNECTED) {
            listener.onBillingSetupFinished(new BillingResponse(BillingResults.OK));
            return;
        }
        state = CONNECTING;
        u().post(new Runnable() {
            @Override
            public void run() {
                state = DISCONNECTED;
                lastResult = BillingResults.UNAVAILABLE;
                w(1, 6, lastResult);
                listener.onBillingSetupFinished(new BillingResponse(BillingResults.UNAVAILABLE));
            }
        });
    }

    /** Runs the call on the executor; if it is not done after timeoutMs, it is cancelled and onTimeout runs. */
    public static Future h(Callable call, long timeoutMs, final Runnable onTimeout, Handler handler, ExecutorService executor) {
        final Future future;
        try {
            future = executor.submit(call);
        } catch (Throwable e) {
            return null;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                    if (onTimeout != null) {
                        onTimeout.run();
                    }
                }
            }
        }, (long) (timeoutMs * 0.95d));
        return future;
    }

    /** The result matching the current connection state. */
    public BillingResult i() {
        if (state == DISCONNECTED || state == CLOSED) {
            return BillingResults.k;
        }
        return lastResult == null ? BillingResults.OK : lastResult;
    }

    public synchronized ExecutorService l() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    public synchronized Handler u() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /** Records one answered call: reason code, operation code and the result's response code. */
    public void w(int reason, int operation, BillingResult result) {
        synchronized (callLog) {
            if (callLog.length() > 4000) {
                callLog.setLength(0);
            }
            callLog.append(reason).append('/').append(operation).append('=')
                    .append(result == null ? "null" : String.valueOf(result.a)).append(' ');
        }
    }
}
