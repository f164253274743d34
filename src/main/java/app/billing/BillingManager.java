/*
 * Wraps the Play Billing client for subscriptions and one-time products, keeping per-type product
 * ids, fetched product details and connection timestamps in one shared instance from getInstance.
 * Static query helpers and queryPurchasesAsync send requests to billingClient and hand the replies
 * to BillingResponseListener together with the caller's ListCallback. Purchases that come back
 * pass through handlePurchase, which records entitlement through savePurchaseState and
 * acknowledges them when needed. The BsvCallbacks methods tie this to the UI: opening the paywall
 * dialog or the store's subscription page, building offer text from pricing phases, and
 * re-querying purchases on a throttle. The describe and name helpers only build log text.
 */
package app.billing;

import app.billing2.PurchaseListener;
import app.bridge2.ILocationService;
import com.android.billingclient.api.BillingClient;
import app.core.CallbackDispatcher;
import app.dialog.AppLog;
import app.dialog.BsvActivity;
import app.dialog.DialogNav;
import app.dialog.BsvCallbacks;
import app.dialog.BsvStorage;
import app.dialog.ListCallback;
import app.dialog.TimeFormats;
import com.android.billingclient.api.BillingParams;
import com.android.billingclient.api.PricingPhaseList;
import com.android.billingclient.api.ProductParams;
import com.android.billingclient.api.PurchaseHistoryCall;
import com.android.billingclient.api.HistoryTimeout;

import com.galrarel.airquality.AirApplication;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingResults;
import com.android.billingclient.api.OneTimePurchaseOfferDetails;
import com.android.billingclient.api.PricingPhase;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.SubscriptionOfferDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.PurchasesResponseListener;

import org.json.JSONObject;

public class BillingManager implements BsvCallbacks {
    public static BillingManager sInstance;
    /**
     * Null until set elsewhere; every method that uses it checks for null first or catches the
     * resulting exception.
     */
    public BillingClient billingClient;
    public boolean connectionStarted = false;
    public boolean queryInProgress = false;
    public boolean productsLoaded = false;
    public final List[] productIds = {null, null};//  size 2 SUBS = 0 , INAPP = 1
    public final List[] pendingPurchases = {null, null};
    public final Object[] lockObjects = {null, null};
    /**
     * Compared with lastDisconnectTime in onStart and maybeQueryPurchases to tell whether the most
     * recent event was a connection or a disconnection; zero means none recorded yet.
     */
    public long lastConnectionTime = 0;
    public long lastDisconnectTime = 0;
    /**
     * Product ids in this set are skipped by findMatchingProductDetails while the
     * isPurchasesFiltered setting is on, so products already owned are not offered again.
     */
    public HashSet purchasedSkuSet;
    /**
     * When set, it takes over storing purchase state from BsvStorage; see savePurchaseState.
     */
    public PurchaseListener purchaseListener;
    public final List[] productDetailsLists = {null, null};//  size 2 SUBS = 0 , INAPP = 1
    public final BillingResult[] billingResults = {null, null};
    public String pendingPurchaseToken;
    public String pendingSku;
    /**
     * Time of the last purchase query, used by maybeQueryPurchases to throttle; zero means no
     * query yet, which allows the next one at once.
     */
    public long lastQueryTime = 0;
    public String lastErrorMessage;
    public BillingResult lastBillingResult;
    public boolean isReady = false;

    private final static String TAG = "BsvBilling5";

    /**
     * Passed to AppLog.truncate for every product, token and message value put into log text.
     */
    private static final int MAX_TRACE_LENGTH = 15000;

    /**
     * Adds only a prefix; the null handling and the code names come from billingResultName.
     */
    public static String describeBillingResult(BillingResult billingResult) {

        return "billingResult=" + billingResultName(billingResult);
    }

    /**
     * Takes Object so it can log any reply payload: null and non-list inputs give short markers,
     * null elements are skipped without a line, and other non-Purchase elements give a "wrong
     * instance" line.
     */
    public static String describePurchases(Object pack) {

        if (pack == null) {
            return "null";
        }

        if (!(pack instanceof List)) {
            return "wrong instance";
        }

        StringBuilder res = new StringBuilder();

        List list = ((List) pack);

        res.append("list=").append(list.size());
        for (Object purchase : list) {
            if (purchase == null) continue;
            if (!(purchase instanceof Purchase)) {
                res.append("\r\n wrong instance");
                continue;
            }
            res.append(NEW_LINE).append(describePurchase((Purchase) purchase));
        }

        return res.toString();
    }

    /**
     * Unlike describePurchases, every element is cast and read directly, so the list must hold
     * only non-null PurchaseHistoryRecord objects or the call throws.
     */
    public static String describePurchaseHistory(List pack) {

        if (pack == null) {
            return "null";
        }

        StringBuilder res = new StringBuilder();

        res.append("size=").append(pack.size());
        for (Object purch : pack) {
            PurchaseHistoryRecord ph = (PurchaseHistoryRecord) purch;
            // A missing purchaseTime reads as 0 through optLong, so the logged date is then the
            // epoch rather than an error.
            JSONObject json = ph.c;
            res
                    .append(NEW_LINE).append("PurchaseHistoryRecord ")
                    .append(AppLog.listToString(ph.a()))
                    .append(" date=").append(new Date(json.optLong("purchaseTime")).toString())
                    .append(" ").append(AppLog.truncate(MAX_TRACE_LENGTH, ph.toString()));
        }

        return res.toString();
    }

    /**
     * One log line per purchase, built entirely from the purchase's JSON fields, each read with a
     * default so missing keys never throw.
     */
    public static String describePurchase(Purchase purchase) {

        if (purchase == null) {
            return "purchase is null";
        }

        JSONObject json = purchase.c;

        ArrayList traceLines = AppLog.traceLog;
        // An empty orderId is turned into null before truncation, so it logs as absent rather than
        // as an empty string.
        String orderId = json.optString("orderId");

        // purchaseState 4 is reported as pending (2), anything else as purchased (1)
        return "Purchase state=" + (json.optInt("purchaseState", 1) != 4 ? 1 : 2) +
                " PurchaseTime=" + new Date(json.optLong("purchaseTime")).toString() +
                " Products=" + AppLog.listToString(purchase.a()) +
                " OrderId=" + AppLog.truncate(MAX_TRACE_LENGTH, TextUtils.isEmpty(orderId) ? null : orderId) +
                " token= " + AppLog.truncate(MAX_TRACE_LENGTH, json.optString("token", json.optString("purchaseToken"))) +
                " isAcknowledged=" + json.optBoolean("acknowledged", true) +
                " isAutoRenewing=" + json.optBoolean("autoRenewing");

    }

    /**
     * Asks the client for details of every configured id of one type and reports through callback;
     * every early exit and every caught error calls callback.onLoaded(false, null), so the caller
     * always gets exactly one answer from this method or from the listener.
     */
    public static void queryProductDetails(BillingManager manager, boolean isInApp, ListCallback callback) {
        try {
            if (manager.billingClient == null) {
                AppLog.traceError(AppLog.identify(manager, TAG), "queryProductDetails mBillingClient == null isInApp=" + isInApp, null);
                callback.onLoaded(false, null);
                return;
            }
            List ids = manager.productIds[isInApp ? 1 : 0];
            // A null list maps to -1, so both null and empty id lists take the same size <= 0 exit
            // below.
            int size = ids == null ? -1 : ids.size();
            if (size <= 0) {
                AppLog.trace(AppLog.identify(manager, TAG), "queryProductDetails size=0 isInApp=" + isInApp);
                callback.onLoaded(false, null);
                return;
            }
            AppLog.trace(AppLog.identify(manager, TAG), "queryProductDetails started. isInApp=" + isInApp + " size=" + size);
            ArrayList products = new ArrayList<>();
            // Each id becomes one product entry tagged "inapp" or "subs" to match the slot it was
            // read from; for ids ["a","b"] with isInApp false, two "subs" entries are sent in one
            // request.
            for (int index = 0; index < size; index++) {
                ProductParams productParams = new ProductParams();
                productParams.productId = (String) ids.get(index);
                productParams.productType = isInApp ? "inapp" : "subs";
                products.add(productParams.build());
            }
            QueryProductDetailsParams builder = new QueryProductDetailsParams();
            builder.a(products);
            if (builder.a == null) {
                throw new IllegalArgumentException("Product list must be set to a non empty list.");
            }
            QueryProductDetailsParams params = new QueryProductDetailsParams(builder);
            // The reply arrives asynchronously in BillingResponseListener, which gets the same
            // isInApp flag and callback.
            manager.billingClient.c(params, new BillingResponseListener(manager, isInApp, callback));
        } catch (Throwable e) {
            AppLog.traceError(AppLog.identify(manager, TAG), "queryProductDetails", e);
            callback.onLoaded(false, null);
        }
    }

    /**
     * Unlike queryProductDetails, callback may be null here; every failure path checks it before
     * reporting.
     */
    public static void queryPurchaseHistory(BillingManager manager, boolean isInApp, ListCallback callback) {
        try {
            if (manager.billingClient == null) {
                AppLog.traceError(AppLog.identify(manager, TAG), "queryPurchaseHistory mBillingClient == null isInApp=" + isInApp, null);
                if (callback != null) {
                    callback.onLoaded(false, null);
                }
                return;
            }
            BillingClient client = manager.billingClient;
            String productType = isInApp ? "inapp" : "subs";
            PurchaseHistoryResponseListener listener = new BillingResponseListener(manager, isInApp, callback);
            // When client.b() is false, no request is sent and the listener is given
            // BillingResults.k with a null list right away, so callers see the failure through the
            // same path as a real reply.
            if (!client.b()) {
                BillingResult result = BillingResults.k;
                client.w(2, 11, result);
                listener.onPurchaseHistoryResponse(result, null);
            } else if (BillingClient.h(new PurchaseHistoryCall(client, productType, listener, 7), 30000L,
                    new HistoryTimeout(21, client, listener), client.u(), client.l()) == null) {
                BillingResult result = client.i();
                client.w(25, 11, result);
                listener.onPurchaseHistoryResponse(result, null);
            }
        } catch (Throwable e) {
            AppLog.traceError(AppLog.identify(manager, TAG), "queryPurchaseHistory", e);
            if (callback != null) {
                callback.onLoaded(false, null);
            }
        }
    }

    /**
     * Lazily creates the shared instance on first use; later calls return the same object.
     */
    public static BillingManager getInstance() {
        if (sInstance == null) {
            synchronized (BillingManager.class) {
                sInstance = new BillingManager();
            }
        }
        return sInstance;
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }

    /**
     * Reconnects only when a ready client connected more than 10000 ms (10 s) ago and no
     * disconnect has been recorded after that connection.
     */
    @Override
    public final void onStart(Context context) {
        if (billingClient != null && isReady && lastConnectionTime != 0 &&
                (System.currentTimeMillis() - lastConnectionTime) > 10000 &&
                (billingClient == null || lastConnectionTime >= lastDisconnectTime || lastDisconnectTime == 0)) {
            startConnection("onReconnect");
        }
    }

    /**
     * Shows a fixed string resource until any purchase is recorded, then the subscription text
     * from BsvCallbacks.
     */
    @Override
    public final String getTitle(Context context) {

        if (!BsvStorage.getInstance(context).isPurchased(true, true, true)) {
            return context.getString(2131886154);
        }

        return BsvCallbacks.getSubscriptionText(context);
    }

    /**
     * Each attached activity may trigger a purchase refresh, subject to the throttle in
     * maybeQueryPurchases.
     */
    @Override
    public final void addListener(BsvActivity activity) {
        maybeQueryPurchases(activity, false);
    }

    /**
     * Picks one of three actions: no purchase shows the billing dialog, an active subscription
     * opens the store's subscription page, and any other purchase opens the store listing. It
     * always returns true.
     */
    @Override
    public final boolean removeListener(BsvActivity activity) {

        boolean isPurchasedAll = BsvStorage.getInstance(AirApplication.contextOrDefault(activity)).isPurchased(true, true, true);
        // Subscription handling applies only when a purchase is recorded and storage also flags
        // isPurchasedSubs as 1.
        boolean isPurchasedSubs = (isPurchasedAll && (BsvStorage.getInstance(AirApplication.contextOrDefault(activity)).getInt("isPurchasedSubs", 0) == 1));

        if (!isPurchasedAll) {
            if (activity == null) {
                BillingDialog dialog = BillingDialog.current;
                AppLog.trace("BsvBillingDialog", "create wrong params");
            } else {
                // The dialog already showing is dismissed and BillingDialog.current cleared before
                // a new one is built, so only one billing dialog is up at a time.
                DialogFragment oldDialog = BillingDialog.current;
                BillingDialog.current = null;
                if (oldDialog != null) {
                    try {
                        oldDialog.dismiss();
                    } catch (Throwable e) {
                        AppLog.traceError("BsvBillingDialog", "create bsvBillingDialogOld.dismiss", e);
                    }
                }
                try {
                    BillingDialog dialog = new BillingDialog(2131558448);
                    dialog.selectedButtonId = 0;
                    dialog.selectedPurchase = null;
                    dialog.premium = false;
                    dialog.offerAvailable = false;
                    dialog.showPromo = false;
                    dialog.adReady = false;
                    dialog.activity = activity;
                    // Width -1 and height -2 are passed through as the dialog's size values.
                    dialog.dialogWidth = -1;
                    dialog.dialogHeight = -2;
                    dialog.show(activity.getSupportFragmentManager(), "BsvBillingDialog");
                } catch (Throwable e) {
                    AppLog.traceError("BsvBillingDialog", "create", e);
                }
            }
            return true;
        }

        if (isPurchasedSubs) {
            String sku = BsvStorage.getInstance(AirApplication.contextOrDefault(null)).getString("isPurchasedSubsID", null);
            Context context = AirApplication.contextOrDefault(activity);
            if (context != null) {
                try {
                    // Query parameters are added only when present: package "p" with sku "s" gives
                    // "?package=p&sku=s", and no package with sku "s" gives "?sku=s".
                    String packageName = DialogNav.getAppPackageName(context);
                    String link = "https://play.google.com/store/account/subscriptions";
                    if (!TextUtils.isEmpty(packageName)) {
                        link += "?package=" + packageName;
                    }
                    if (!TextUtils.isEmpty(sku)) {
                        link += TextUtils.isEmpty(packageName) ? "?" : "&";
                        link += "sku=" + sku;
                    }
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (Throwable e) {
                    AppLog.traceErrorWithToast(context, AppLog.identify(this, TAG), "run PlayMarket", e);
                }
            }

        } else {
            DialogNav.runPlayMarket(activity);
        }

        return true;
    }

    /**
     * Returns null when the period cannot be named, which buildOfferText treats as no price text.
     */
    public final String getBillingPeriod(Context context, PricingPhase pricingPhase) {
        String period;
        try {
            period = DialogNav.getPeriodName(context, pricingPhase.d);
        } catch (Throwable e) {
            AppLog.traceError(AppLog.identify(this, TAG), "getPeriod", e);
            period = null;
        }

        return period;
    }

    /**
     * Gives the phase's formatted price, or null when it cannot be read.
     */
    public final String getFormattedPrice(Context context, PricingPhase pricingPhase) {
        String price;
        try {
            price = DialogNav.joinNonEmpty(pricingPhase.a, null, false, "\n");
        } catch (Throwable e) {
            AppLog.traceError(AppLog.identify(this, TAG), "getPrice", e);
            price = null;
        }
        return price;
    }

    /**
     * buildOfferText uses the final phase in the offer's list as the price it shows; an empty or
     * missing list, or any error, gives null.
     */
    public final PricingPhase getLastPricingPhase(SubscriptionOfferDetails offer) {

        try {
            PricingPhaseList list = offer == null ? null : offer.b;
            List pricingPhases = list == null ? null : list.phases;
            if (pricingPhases == null || pricingPhases.size() == 0) {
                return null;
            } else {
                return (PricingPhase) pricingPhases.get(pricingPhases.size() - 1);
            }

        } catch (Throwable e) {
            AppLog.traceError(AppLog.identify(this, TAG), "getPrice", e);
        }

        return null;
    }

    /**
     * Builds the subscription offer sentence: trial text with a date seven days ahead when a
     * one-week trial applies and no subscription is recorded in history, otherwise "price/period",
     * and in every case three fixed strings, each followed by ". ".
     */
    public final String buildOfferText(Context context, SubscriptionOfferDetails offer) {

        context = AirApplication.contextOrDefault(context);

        String freeTrialPeriod = offer == null ? null : getFreeTrialPeriod(offer);
        PricingPhase pricingPhase = offer == null ? null : getLastPricingPhase(offer);

        String formattedPrice = pricingPhase == null ? null : getFormattedPrice(context, pricingPhase);
        // The period is looked up only when a price was found, so the "price/period" pair is shown
        // whole or not at all.
        String billingPeriod = pricingPhase == null || formattedPrice == null ? null : getBillingPeriod(context, pricingPhase);
        String res;
        if (!TextUtils.isEmpty(freeTrialPeriod)) {

            // Trial wording is used only for a trial period equal to "P1W" when
            // isPurchasedSubsInHistory is not set; any other trial length falls through to the
            // plain price text.
            if (!BsvStorage.getInstance(context).getBoolean("isPurchasedSubsInHistory", false) && freeTrialPeriod.compareTo("P1W") == 0) {

                res = context.getString(2131886110);
                if (!TextUtils.isEmpty(formattedPrice) && !TextUtils.isEmpty(billingPeriod)) {
                    res += ", " + context.getString(2131886419) + " " + formattedPrice + "/" + billingPeriod;
                }
                res += ". ";

                String last = context.getString(2131886342);

                Date purchaseTime = new Date();

                GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTime(purchaseTime);
                // The expiry shown is the current time plus 7 days, not a date taken from the
                // offer.
                calendar.add(Calendar.DAY_OF_YEAR, 7);
                Date expirationTime = calendar.getTime();

                String expirationTimeStr = null;
                if (expirationTime != null) {
                    Object config = TimeFormats.cachedFormat;
                    // dayFirst is false only for language indices 1, 4 and 5; for example, index 3
                    // takes the default pattern "d MMMM yyyy", while index 1 gets "MMMM d, yyyy".
                    boolean dayFirst = DialogNav.getLanguageIndex() != 1 && DialogNav.getLanguageIndex() != 4 && DialogNav.getLanguageIndex() != 5;
                    String pattern;
                    if (DialogNav.getLanguageIndex() == 4) {
                        pattern = "M\uc6d4 d\uc77c,yyyy";
                    } else if (DialogNav.getLanguageIndex() == 6) {
                        pattern = dayFirst ? "d M\u6708,yyyy" : "M\u6708 d,yyyy";
                    } else if (DialogNav.getLanguageIndex() == 5) {
                        pattern = "M\u6708d\u65e5,yyyy";
                    } else if (DialogNav.getLanguageIndex() == 2) {
                        pattern = dayFirst ? "dd. MMM, yyyy" : "MMM.dd, yyyy";
                    } else {
                        pattern = dayFirst ? "d MMMM yyyy" : "MMMM d, yyyy";
                    }
                    try {
                        if (!TextUtils.isEmpty(pattern)) {
                            String formatted = new SimpleDateFormat(pattern).format(expirationTime);
                            String suffix = null;
                            // suffix is always null here, so expirationTimeStr is just the
                            // formatted date.
                            expirationTimeStr = !TextUtils.isEmpty(suffix) ? formatted + suffix : formatted;
                        }
                    } catch (Throwable e) {
                        AppLog.traceError("BsvBase", "formatDate", e);
                    }
                }

                // The placeholder "99" in the resource string is replaced with the formatted date;
                // a failed format leaves expirationTimeStr null.
                last = last.replace("99", expirationTimeStr);

                res += last;
            } else {
                res = "";
                if (!TextUtils.isEmpty(formattedPrice) && !TextUtils.isEmpty(billingPeriod)) {
                    res += formattedPrice + "/" + billingPeriod;
                }
            }
        } else {
            res = "";
            if (!TextUtils.isEmpty(formattedPrice) && !TextUtils.isEmpty(billingPeriod)) {
                res += formattedPrice + "/" + billingPeriod;
            }
        }

        res += ". ";
        res += context.getString(2131886095);
        res += ". ";
        res += context.getString(2131886091);
        res += ". ";

        return res;
    }

    /**
     * Returns the period of the first phase whose value is zero (the field logged as
     * PriceAmountMicros), or null when no such phase exists or the offer has no phases.
     */
    public static String getFreeTrialPeriod(SubscriptionOfferDetails offer) {

        PricingPhaseList list = offer == null ? null : offer.b;
        List pricingPhases = list == null ? null : list.phases;
        if (pricingPhases != null) {
            for (Object o : pricingPhases) {
                PricingPhase pricingPhase = (PricingPhase) o;
                if (pricingPhase.b == 0) {
                    return pricingPhase.d;
                }
            }
        }

        return null;
    }

    // Prefers an offer with a free phase; with a tag only offers tagged "visible" and that tag count
    public static SubscriptionOfferDetails findOffer(ProductDetails productDetails, String tag) {
        SubscriptionOfferDetails found = null;
        if (productDetails != null) {
            ArrayList offers = productDetails.j;
            if (offers != null) {
                for (Object o : offers) {
                    SubscriptionOfferDetails offer = (SubscriptionOfferDetails) o;
                    if (offer == null) continue;
                    if (!TextUtils.isEmpty(tag)) {
                        ArrayList tags = offer.c;
                        if (tags == null || !tags.contains("visible") || !tags.contains(tag)) {
                            continue;
                        }
                    }
                    if (!TextUtils.isEmpty(getFreeTrialPeriod(offer))) {
                        return offer;
                    }
                    found = offer;
                }
                return found;
            }
        }
        return null;
    }

    /**
     * True as soon as one element is a Purchase whose purchaseState is not 4; for [null, a state-4
     * purchase, a purchase with no state] it returns true because a missing state reads as 1.
     */
    public static boolean hasPurchased(Object pack) {
        if (pack != null && pack instanceof List) {
            for (Object o : (List) pack) {
                if (o == null || !(o instanceof Purchase) || ((Purchase) o).c.optInt("purchaseState", 1) == 4) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a multi-line dump of one product, its one-time price if any, and its subscription
     * offers with each pricing phase; errors are logged and their message returned in place of the
     * text.
     */
    public final String describeProductDetails(ProductDetails productDetails, String offerToken) {

        if (productDetails == null) {
            return " ProductDetails is null";
        }
        try {
            String res = " Product: id=" + AppLog.truncate(MAX_TRACE_LENGTH, productDetails.c) +
                    " name=" + AppLog.truncate(MAX_TRACE_LENGTH, productDetails.f) +
                    " title=" + AppLog.truncate(MAX_TRACE_LENGTH, productDetails.e) +
                    " type=" + AppLog.truncate(MAX_TRACE_LENGTH, productDetails.d) +
                    " desc=" + AppLog.truncate(MAX_TRACE_LENGTH, productDetails.g);

            OneTimePurchaseOfferDetails oneTimePurchaseOffer = productDetails.a();
            if (oneTimePurchaseOffer != null) {
                res += NEW_LINE + " OneTimePurchaseOffer price=" + AppLog.truncate(MAX_TRACE_LENGTH, oneTimePurchaseOffer.a) +
                        " PriceCurrencyCode=" + AppLog.truncate(MAX_TRACE_LENGTH, oneTimePurchaseOffer.c);
            }

            List offers = productDetails.j;
            if (offers != null) {
                res += NEW_LINE + " SubscriptionOfferDetails size=" + offers.size() + " ";
                for (Object o : offers) {
                    SubscriptionOfferDetails subscriptionOfferDetails = (SubscriptionOfferDetails) o;

                    String offerTokenReal = subscriptionOfferDetails.a;

                    // An empty filter or an offer with no token is always shown; otherwise only
                    // the offer whose token equals offerToken is listed.
                    if (TextUtils.isEmpty(offerToken) || TextUtils.isEmpty(offerTokenReal) || offerTokenReal.compareTo(offerToken) == 0) {

                        res += NEW_LINE + " SubscriptionOfferDetails OfferToken=" + AppLog.truncate(MAX_TRACE_LENGTH, offerTokenReal) +
                                " tags=" + AppLog.listToString(subscriptionOfferDetails.c);

                        List pricingPhases = subscriptionOfferDetails.b == null ? null : subscriptionOfferDetails.b.phases;

                        if (pricingPhases != null) {
                            res += NEW_LINE + " pricingPhaseList size=" + pricingPhases.size() + " ";
                            for (Object auxpricingPhase : pricingPhases) {
                                PricingPhase pricingPhase = (PricingPhase) auxpricingPhase;
                                res += NEW_LINE + " pricingPhase period=" + AppLog.truncate(MAX_TRACE_LENGTH, pricingPhase.d) +
                                        " FormattedPrice=" + AppLog.truncate(MAX_TRACE_LENGTH, pricingPhase.a) +
                                        " getPriceCurrencyCode=" + AppLog.truncate(MAX_TRACE_LENGTH, pricingPhase.c) +
                                        " PriceAmountMicros=" + pricingPhase.b +
                                        " BillingCycleCount=" + pricingPhase.e +
                                        " RecurrenceMode=" + pricingPhase.f;

                            }
                        }
                    }

                }

            }

            return res;
        } catch (Throwable e) {
            AppLog.traceError(AppLog.identify(this, TAG), "traceProductDetails", e);
            return e.getMessage();
        }
    }

    /**
     * Null and empty lists give fixed markers; otherwise every product is dumped with all its
     * offers, since null is passed as the token filter.
     */
    public final String describeProductDetailsList(List productsDetailsList) {
        try {
            if (productsDetailsList == null) {
                return " ProductDetails is null";
            }

            if (productsDetailsList.size() == 0) {
                return " ProductDetails is empty";
            }

            String res = " ProductDetails size=" + productsDetailsList.size() + " ";
            for (Object product : productsDetailsList) {
                res += NEW_LINE + describeProductDetails((ProductDetails) product, null);
            }
            return res;
        } catch (Throwable e) {
            AppLog.traceError(AppLog.identify(this, TAG), "traceProductDetailsList", e);
            return e.getMessage();
        }
    }

    /**
     * Walks the configured ids in order and returns the details of the first id that has a match;
     * details whose id is already in purchasedSkuSet are skipped while filtering is on.
     */
    public final ProductDetails findMatchingProductDetails(boolean isInApp) {
        List ids = productIds[isInApp ? 1 : 0];
        if (ids != null && ids.size() > 0) {
            int index = 0;
            for (int j = 0; j < ids.size(); j++) {
                String product = (String) ids.get(j);
                List list = productDetailsLists[isInApp ? 1 : 0];
                ProductDetails theProductDetail = null;
                if (list != null) {
                    for (Object oProductDetail : list) {
                        ProductDetails productDetails = (ProductDetails) oProductDetail;
                        if (productDetails == null) continue;
                        String productDetailsId = productDetails.c;
                        // An empty configured id matches any product; otherwise ids must be equal
                        // or both empty.
                        if (!TextUtils.isEmpty(product) && !DialogNav.equalsOrBothEmpty(product, productDetailsId)) {
                            continue;
                        }
                        if (BsvStorage.getInstance(null).getBoolean("isPurchasesFiltered", true) &&
                                purchasedSkuSet != null &&
                                !TextUtils.isEmpty(productDetailsId) &&
                                purchasedSkuSet.contains(productDetailsId)) {
                            continue;
                        }
                        theProductDetail = productDetails;
                        break;
                    }
                }

                // index is still 0 when the first match is found, so the first match returned is
                // the one from the earliest id in the list.
                if (index == 0 && theProductDetail != null) {
                    return theProductDetail;
                } else if (theProductDetail != null) {
                    ++index;
                }
            }
        }
        return null;
    }

    /**
     * Handles one purchase from a reply: a null purchase or a non-OK result is only logged. A
     * completed purchase is recorded as state 1 when auto-renewing and 2 otherwise, keyed by its
     * first product id or null. It is then acknowledged if its JSON says it is not.
     */
    public final void handlePurchase(Purchase purchase, BillingResult billingResult) {
        try {
            if (purchase == null) {
                AppLog.traceError(AppLog.identify(this, TAG), "handlePurchase failed: purchase is null " + describeBillingResult(billingResult), null);
                return;
            }
            JSONObject json = purchase.c;
            if (!isResultOk(billingResult)) {
                AppLog.traceError(AppLog.identify(this, TAG), "handlePurchase failed: " + describeBillingResult(billingResult) + " " + describePurchase(purchase), null);
                return;
            }
            AppLog.trace(AppLog.identify(this, TAG), "handlePurchase OK: " + describeBillingResult(billingResult) + describePurchase(purchase));
            if ((json.optInt("purchaseState", 1) != 4 ? 1 : 2) == 1) {
                if (json.optBoolean("autoRenewing")) {
                    Context context = AirApplication.contextOrDefault(null);
                    ArrayList products = purchase.a();
                    savePurchaseState(1, context, products.size() != 0 ? (String) products.get(0) : null, true);
                } else {
                    Context context = AirApplication.contextOrDefault(null);
                    ArrayList products = purchase.a();
                    savePurchaseState(2, context, products.size() != 0 ? (String) products.get(0) : null, true);
                }
            }
            // A missing acknowledged field defaults to true, so only purchases that explicitly
            // report false are sent for acknowledgement.
            if (!json.optBoolean("acknowledged", true)) {
                String token = json.optString("token", json.optString("purchaseToken"));
                if (token == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                }
                BillingParams params = new BillingParams(3);
                params.value = token;
                // The reply to this request is handled by PurchaseUpdateListener, not here.
                billingClient.e(params, new PurchaseUpdateListener(this));
            }
        } catch (Throwable e) {
            AppLog.traceError(AppLog.identify(this, TAG), "handlePurchase", e);
        }
    }

    /**
     * With force, it queries at once. Otherwise it needs a client and a disconnect recorded after
     * the last connection, and then queries only if none was sent before or the last one is older
     * than 3600000 ms (1 h) for a user with a purchase, or 120000 ms (2 min) for one without.
     */
    public final void maybeQueryPurchases(Context context, boolean force) {
        boolean finished = force;
        final long now = System.currentTimeMillis();
        if (!finished) {
            if (billingClient == null) {
                return;
            }
            if (lastConnectionTime >= lastDisconnectTime ||
                    lastDisconnectTime == 0) {
                return;
            }
            long lastQuery = now - lastQueryTime;
            finished = (lastQueryTime == 0 ||
                    lastQuery > (BsvStorage.getInstance(AirApplication.contextOrDefault(context)).isPurchased(true, true, true) ? 3600000 : 120000));
        }

        if (finished) {
            lastQueryTime = System.currentTimeMillis();
            AppLog.trace(AppLog.identify(this, TAG), "queryPurchasesAsync started");

            // Only subscriptions are queried here; the reply goes to BillingResponseListener and
            // then to a CallbackDispatcher built with kind 4 and this context.
            queryPurchasesAsync(false, new CallbackDispatcher(4, this, context));
        }
    }

    /**
     * lastQueryTime is set before the request, so the throttle counts attempts even if the call
     * throws; a null client or other error is only logged and callback is not called.
     */
    public final void queryPurchasesAsync(boolean isInApp, ListCallback callback) {
        try {
            lastQueryTime = System.currentTimeMillis();
            BillingClient client = billingClient;
            BillingParams params = new BillingParams(4);
            params.value = isInApp ? "inapp" : "subs";
            client.d(new BillingParams(params), new BillingResponseListener(this, isInApp, callback));
        } catch (Throwable e) {
            AppLog.traceError(AppLog.identify(this, TAG), "queryPurchasesAsync", e);
        }
    }

    /**
     * When a PurchaseListener is registered it receives the state and storage is not written here;
     * only without one is the state saved through BsvStorage.setPurchasedBy.
     */
    public final void savePurchaseState(int state, Context context, String productId, boolean confirmed) {
        PurchaseListener listener = this.purchaseListener;
        if (listener != null) {
            listener.onPurchaseState(state, context, productId, confirmed);
            return;
        }
        BsvStorage.getInstance(context).setPurchasedBy(productId, state, confirmed);
    }

    /**
     * connectionStarted is set before the connect call, so it stays true even if that call throws;
     * the outcome is reported to the ILocationService object built with this manager.
     */
    public final void startConnection(String reason) {
        try {
            if (billingClient == null) {
                AppLog.traceError(AppLog.identify(this, TAG), "startConnection mBillingClient == null", null);
                return;
            }

            AppLog.trace(AppLog.identify(this, TAG), "startConnection " + AppLog.truncate(MAX_TRACE_LENGTH, reason));
            connectionStarted = true;
            billingClient.g(new ILocationService(21, this));
        } catch (Throwable e) {
            AppLog.traceError(AppLog.identify(this, TAG), "startConnection", e);
        }
    }

    private static final String NEW_LINE = "\r\n";

    /**
     * Only code 0 counts as success; a null result is a failure.
     */
    public static boolean isResultOk(BillingResult billingResult) {
        return billingResult != null && billingResult.a == 0;
    }

    /**
     * Maps the result code to a name and then appends the debug message and the result's own text
     * when non-empty; code 7 with message "m" gives "ITEM_ALREADY_OWNED. m. " followed by the
     * result's toString, and an unlisted code such as 12 gives "Unknown error: 12".
     */
    public static String billingResultName(BillingResult billingResult) {
        String name;
        if (billingResult == null) {
            name = "BillingResult is null";
        } else {

            switch (billingResult.a) {
                case -3:
                    name = "SERVICE_TIMEOUT";
                    break;

                case -2:
                    name = "FEATURE_NOT_SUPPORTED";
                    break;

                case -1:
                    name = "SERVICE_DISCONNECTED";
                    break;

                case 0:
                    name = "OK";
                    break;

                case 1:
                    name = "USER_CANCELED";
                    break;

                case 2:
                    name = "SERVICE_UNAVAILABLE";
                    break;

                case 3:
                    name = "BILLING_UNAVAILABLE";
                    break;

                case 4:
                    name = "ITEM_UNAVAILABLE";
                    break;

                case 5:
                    name = "DEVELOPER_ERROR";
                    break;

                case 6:
                    name = "ERROR";
                    break;

                case 7:
                    name = "ITEM_ALREADY_OWNED";
                    break;

                case 8:
                    name = "ITEM_NOT_OWNED";
                    break;

                default:
                    name = "Unknown error: " + billingResult.a;
                    break;
            }
        }

        // For a null result both parts are null, so only "BillingResult is null" is returned.
        String billResultMessage = billingResult == null ? null : billingResult.b;
        String billResultToString = billingResult == null ? null : billingResult.toString();

        if (!TextUtils.isEmpty(billResultMessage)) {
            name += ". " + billResultMessage;
        }

        if (!TextUtils.isEmpty(billResultToString)) {
            name += ". " + billResultToString;
        }

        return name;
    }
}
