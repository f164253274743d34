// Stand-in for Google Play Billing's BillingClient, not the real library: there is no Play Store
// here. The connection succeeds; product details are made from the product ids the app asks for
// (title = id, a price taken from the digits of the id: "air999_pro" -> 9.99 USD, a subscription
// renews every that many days and has two offers, the base plan and a week's free trial); the user
// owns nothing and has no history; a purchase flow is cancelled. Only a test's own call
// (reportPurchase / removePurchase) makes the client report a purchase. Letters are the names the
// app calls: b()=isReady, c()=product details, d()=purchases, e()=acknowledge, f()=launch,
// g()=startConnection, h()=run with timeout, i()=last result, l()=executor, u()=main handler,
// w()=log an answered call.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import billingclient.BillingListener;
import billingclient.BillingResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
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
    /** Purchases a test reported through reportPurchase (the user's own purchases: none). */
    public final List<Purchase> owned = new ArrayList<>();
    public final List<PurchaseHistoryRecord> history = new ArrayList<>();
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

    /** queryProductDetailsAsync: one product per asked id, see the head of this file. */
    public void c(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        BillingResult result = b() ? BillingResults.OK : BillingResults.k;
        w(2, 7, result);
        ArrayList<ProductDetails> list = new ArrayList<>();
        if (b() && params.a != null) {
            for (Object o : params.a) {
                list.add(details((ProductParams) o));
            }
        }
        listener.onProductDetailsResponse(result, list);
    }

    static ProductDetails details(ProductParams product) {
        String digits = product.productId.replaceAll("[^0-9]", "");
        long cents = digits.isEmpty() ? 0 : Long.parseLong(digits);
        String price = String.format(Locale.US, "$%d.%02d", cents / 100, cents % 100);
        if ("subs".equals(product.productType)) {
            // the period as the store writes it: 30 days is P1M, 90 days P3M, 7 days P1W
            String period = cents % 365 == 0 ? "P" + cents / 365 + "Y" : cents % 30 == 0 ? "P" + cents / 30 + "M"
                    : cents % 7 == 0 ? "P" + cents / 7 + "W" : "P" + cents + "D";
            PricingPhase recurring = new PricingPhase(price, cents * 10000, "USD", period, 0, 1);
            ArrayList base = new ArrayList();
            base.add(recurring);
            ArrayList trial = new ArrayList();
            trial.add(new PricingPhase("Free", 0, "USD", "P1W", 1, 2));
            trial.add(recurring);
            // the tags the app's dialog picks its two offers by: the base plan, and a week's free trial
            ArrayList offers = new ArrayList();
            offers.add(new SubscriptionOfferDetails(product.productId + ":base", new PricingPhaseList(base), tags("visible", "first")));
            offers.add(new SubscriptionOfferDetails(product.productId + ":trial", new PricingPhaseList(trial), tags("visible", "second")));
            return new ProductDetails(product.productId, "subs", product.productId, product.productId, "", offers, null);
        }
        return new ProductDetails(product.productId, "inapp", product.productId, product.productId, "", null,
                new OneTimePurchaseOfferDetails(price, cents * 10000, "USD", product.productId + ":once"));
    }

    private static ArrayList<String> tags(String... tags) {
        return new ArrayList<>(java.util.Arrays.asList(tags));
    }

    /** queryPurchasesAsync: the purchases of the asked type that a test reported, else none. */
    public void d(BillingParams params, PurchasesResponseListener listener) {
        BillingResult result = b() ? BillingResults.OK : BillingResults.k;
        w(2, 9, result);
        ArrayList<Purchase> list = new ArrayList<>();
        synchronized (owned) {
            for (Purchase p : owned) {
                if (b() && params.value.equals(p.c.optString("type"))) list.add(p);
            }
        }
        listener.onQueryPurchasesResponse(result, list);
    }

    /** Test only: the store reports that the user bought productId ("inapp" or "subs"). */
    public void reportPurchase(String productId, String type) throws org.json.JSONException {
        String json = reportPastPurchase(productId, type);
        Purchase purchase = new Purchase(json, "");
        synchronized (owned) {
            owned.add(purchase);
        }
        ArrayList<Purchase> list = new ArrayList<>();
        list.add(purchase);
        purchasesUpdatedListener.onPurchasesUpdated(BillingResults.OK, list);
    }

    /** Test only: productId was bought before (e.g. an ended subscription): in the history only. */
    public String reportPastPurchase(String productId, String type) throws org.json.JSONException {
        String json = new org.json.JSONObject().put("productId", productId).put("type", type)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 1)
                .put("purchaseToken", "token-" + productId).put("acknowledged", true)
                .put("autoRenewing", "subs".equals(type)).toString();
        synchronized (owned) {
            history.add(new PurchaseHistoryRecord(json, ""));
        }
        return json;
    }

    /** Test only: the purchase of productId is gone (refunded or expired); its history stays. */
    public void removePurchase(String productId) {
        synchronized (owned) {
            for (int i = owned.size() - 1; i >= 0; i--) {
                if (owned.get(i).a().contains(productId)) owned.remove(i);
            }
        }
    }

    /** acknowledgePurchase: with no purchases there is nothing to acknowledge. */
    public void e(BillingParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result = b() ? new BillingResult(8, "Item not owned.") : BillingResults.k;
        w(2, 3, result);
        listener.onAcknowledgeResponse(result);
    }

    /** launchBillingFlow: no store shows a payment sheet, so the flow ends as cancelled. */
    public BillingResult f(Activity activity, BillingFlowParams params) {
        // This is cancelled even when not connected; Play Billing answers a launch on a client
        // that is not ready with a service-disconnected result instead.
        final BillingResult result = BillingResults.CANCELED;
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

    /** startConnection: answers the listener on the main thread with OK; the client is then ready. */
    public void g(final BillingListener listener) {
        if (state == CONNECTED) {
            listener.onBillingSetupFinished(new BillingResponse(BillingResults.OK));
            return;
        }
        // A client that is already connecting, or was closed, just starts over here; Play Billing
        // answers a second startConnection during connecting with a developer error, and one after
        // endConnection with an error saying the client can't be reused.
        state = CONNECTING;
        u().post(new Runnable() {
            @Override
            public void run() {
                state = CONNECTED;
                lastResult = BillingResults.OK;
                w(1, 6, lastResult);
                listener.onBillingSetupFinished(new BillingResponse(BillingResults.OK));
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
