/*
 * Adapts one object to many single-method callback interfaces: the integer kind chosen at
 * construction selects which behaviour each callback runs, and payload holds the object that
 * behaviour works on. Each method casts payload to the type its branch expects, so a holder works
 * only when kind and payload are created as a matching pair; a mismatch fails with
 * ClassCastException when the callback fires. The branches cover several areas: ad views and
 * initialization, dialog events, worker foreground info, and transactions on a transport event
 * store. They also cover a gzipped JSON upload, window-inset tracking and removal from a shared
 * observer list. No state is kept between calls beyond the two constructor values.
 */
package app.bridge

import app.ads.AdController
import app.airquality.AirActivityListener
import app.airquality.StoreCallback
import app.billing.BillingDialog
import app.dialog.ActionCallback
import app.dialog.AdBanner
import app.dialog.AppLog
import app.dialog.BaseDialogFragment
import app.dialog.BsvActivity
import app.dialog.OnToggleListener
import app.dialog.EventListener
import app.dialog.DialogNav
import app.dialog.SearchDialog
import app.search.SearchRequest
import adevents.RewardedAdEventListener
import billing.PurchaseItem
import com.galrarel.airquality.AirApplication
import com.galrarel.airquality.SplashActivity
import com.galrarel.bsvgmap.BsvGeoPointUpdateWorker
import com.galrarel.bsvgmap.BsvRepeatUpdateWorker
import com.galrarel.core.BsvWidgetProviderWorker
import com.google.android.gms.internal.ads.Np
import com.google.android.gms.internal.ads.Rt
import com.google.android.datatransport.cct.internal.LogResponse
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.google.android.datatransport.runtime.logging.Logging
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.yandex.div.core.view2.divs.tabs.DivTabsBinder
import com.yandex.div.core.view2.divs.widgets.DivPagerView
import com.yandex.div.internal.widget.indicator.PagerIndicatorView
import com.yandex.div.internal.widget.tabs.BaseDivTabbedCardUi
import com.yandex.mobile.ads.common.InitializationListener
import com.yandex.mobile.ads.mediation.google.g0_2
import com.yandex.mobile.ads.mediation.google.o1_2
import com.yandex.mobile.ads.mediation.google.p1_2
import io.appmetrica.analytics.coreapi.internal.backport.FunctionWithThrowable
import io.appmetrica.analytics.coreapi.internal.servicecomponents.ActivationBarrierCallback
import io.appmetrica.analytics.impl.G2
import io.appmetrica.analytics.impl.e6_2
import io.appmetrica.analytics.impl.i2_2
import io.appmetrica.analytics.location.impl.u_2
import android.app.usage.UsageStatsManager
import android.content.Context
import android.location.LocationManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.graphics.Insets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.work.ForegroundInfo
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/** Callback adapter that runs the behaviour selected by [kind] on the wrapped [payload]. */
class CallbackHolder(@JvmField val kind: Int, @JvmField val payload: Any?)
    : BaseDivTabbedCardUi.Input,
        W7.c_2,
        ActionCallback,
        DivPagerView.OnItemsUpdatedCallback,
        CallbackToFutureAdapter.Resolver<ForegroundInfo>,
        InitializationListener,
        EventListener,
        OnToggleListener,
        OnApplyWindowInsetsListener,
        K1.b_2,
        FunctionWithThrowable,
        W0.o_2,
        g0_2,
        ActivationBarrierCallback,
        l3.b_2 {

    /**
     * Always builds a kind 11 holder with the controller as payload, which is the payload type
     * onInitializationCompleted casts to.
     */
    constructor(adController: AdController, activity: BsvActivity) : this(11, adController)

    /**
     * Kind 23 needs a p1_2 payload; every other kind goes to the second branch and needs an o1_2
     * payload.
     */
    override fun a(context: Context): View = when (kind) {
        23 -> com.yandex.mobile.ads.mediation.google.d_2.b(payload as p1_2, context)
        else -> com.yandex.mobile.ads.mediation.google.d_2.c(payload as o1_2, context)
    }

    override fun onAction() {
        when (kind) {
            13 -> {
                // Kind 13 refreshes the dialog, and any Throwable from refresh is logged under the
                // "onBsvTimer" label rather than thrown to the caller.
                val f = payload as BaseDialogFragment
                try {
                    f.refresh()
                } catch (th: Throwable) {
                    AppLog.traceError(f.getLogTag(), "onBsvTimer", th)
                }
            }
            else -> payload as SplashActivity
        }
    }

    /**
     * The input must be the system service matching the branch: a LocationManager for kind 21, and
     * a UsageStatsManager for any other kind.
     */
    override fun apply(input: Any?): Any? = when (kind) {
        21 -> u_2.a(payload as u_2, input as LocationManager)
        else -> G2.b(payload as i2_2, input as UsageStatsManager)
    }

    // ── Worker foreground info ──────────────────────────────────────
    override fun attachCompleter(notification: CallbackToFutureAdapter.Completer<ForegroundInfo>): Any? = when (kind) {
        // All three branches build the same foreground info from the worker's application context;
        // they differ only in the payload cast and the log tag. If building or completing throws,
        // the completer is failed with that exception. The Boolean from set or setException
        // becomes the return value.
        8 -> {
            val w = payload as BsvGeoPointUpdateWorker
            try {
                val result = notification.set(BsvWidgetProviderWorker.createForegroundInfo(w.applicationContext))
                AppLog.trace("BsvGeoPointUpdateWorker", "getForegroundInfoAsync result=" + result)
                result
            } catch (e: Throwable) {
                AppLog.traceError("BsvGeoPointUpdateWorker", "getForegroundInfoAsync", e)
                notification.setException(e)
            }
        }
        9 -> {
            val w = payload as BsvRepeatUpdateWorker
            try {
                val result = notification.set(BsvWidgetProviderWorker.createForegroundInfo(w.applicationContext))
                AppLog.trace("BsvRepeatUpdateWorker", "getForegroundInfoAsync result=" + result)
                result
            } catch (e: Throwable) {
                AppLog.traceError("BsvRepeatUpdateWorker", "getForegroundInfoAsync", e)
                notification.setException(e)
            }
        }
        else -> {
            val w = payload as BsvWidgetProviderWorker
            try {
                val result = notification.set(BsvWidgetProviderWorker.createForegroundInfo(w.applicationContext))
                AppLog.trace("BsvWidgetProviderWorker", "getForegroundInfoAsync result=" + result)
                result
            } catch (e: Throwable) {
                AppLog.traceError("BsvWidgetProviderWorker", "getForegroundInfoAsync", e)
                notification.setException(e)
            }
        }
    }

    override fun c(error: Throwable?) {
        when (kind) {
            // Kind 5 ignores the error argument and only calls a() on the payload; other kinds
            // treat the payload as a purchase item and log at error level only when an error is
            // passed.
            5 -> (payload as f8.a_2).a()
            else -> {
                val item = payload as PurchaseItem
                val tag = AppLog.identify(item, "RuStorePurchaseItem")
                val msg = "purchase complete " + item
                if (error != null) {
                    AppLog.traceError(tag, msg, error)
                } else {
                    AppLog.trace(tag, msg)
                }
            }
        }
    }

    /**
     * This method ignores kind and always treats the payload as a drag handle view.
     */
    override fun d(view: View): Boolean {
        val h = payload as BottomSheetDragHandleView
        return h.d()
    }

    override fun onEvent(type: Int, title: String?, msg: String?, extra: Any?): Boolean {
        when (kind) {
            // For kind 14 the event is always reported as handled. For example, an empty title
            // with message "Loading" only sets the empty-text label when the dialog's view exists.
            // If the view is null, the message passes on to onItemClick.
            14 -> {
                val dialog = payload as SearchDialog
                // A message without a title only updates the status text when it is shown
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(msg)) {
                    val view = dialog.view?.findViewById<android.widget.TextView>(com.galrarel.airquality.R.id.lbBsvEmptyText)
                    if (view != null) {
                        view.text = msg
                        return true
                    }
                }
                // An empty message is dropped here, so events carrying only a title never reach
                // onItemClick.
                if (!TextUtils.isEmpty(msg)) {
                    dialog.onItemClick(type, title, msg, extra)
                }
                return true
            }
            else -> {
                // Other kinds reach the dialog through the search request and return whatever
                // onItemClick reports.
                val dialog = (payload as SearchRequest).dialog as SearchDialog
                return dialog.onItemClick(type, title, msg, extra)
            }
        }
    }

    // ── Transport event store transactions ─────────────────────────
    override fun execute(): Any? = when (kind) {
        27 -> {
            val store = payload as k3.i
            // The builder's fields are reset before the query so the StoreCallback starts from an
            // empty list, null fields and an empty string.
            val builder = U2.b_2()
            builder.a_5 = null
            builder.b = ArrayList<Any?>()
            builder.c = null
            builder.d = ""
            val map = HashMap<Any?, Any?>()
            val database = store.a()
            // The query and mapping run inside one transaction. The transaction is only marked
            // successful if k3.i.m returns, and endTransaction in finally rolls it back otherwise.
            database.beginTransaction()
            try {
                // StoreCallback is given the shared map and builder, so rows read from the cursor
                // are collected into them; the result is cast to g3.a_2 and returned.
                val metrics = k3.i.m(
                    database.rawQuery(
                        "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                        arrayOf<String>()
                    ),
                    StoreCallback(store, map, builder, 8)
                ) as g3.a_2
                database.setTransactionSuccessful()
                metrics
            } finally {
                database.endTransaction()
            }
        }
        28 -> {
            val store = payload as k3.i
            // Rows with timestamp_ms below this cutoff are removed. For example, if store.c.e()
            // returns 1,000,000 and store.e.d is 600,000, events stamped before 400,000 are
            // counted per transport and deleted.
            val cutoff = store.c.e() - store.e.d
            val database = store.a()
            database.beginTransaction()
            try {
                val args = arrayOf(cutoff.toString())
                val cursor = database.rawQuery(
                    "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                    args
                )
                try {
                    // Each transport's count is recorded as MESSAGE_TOO_OLD before the delete,
                    // inside the same transaction, so a failure rolls back both the recorded drops
                    // and the deletion.
                    while (cursor.moveToNext()) {
                        val count = cursor.getInt(0)
                        val transportName = cursor.getString(1)
                        store.h(count, LogEventDropped.Reason.MESSAGE_TOO_OLD, transportName)
                    }
                } finally {
                    // The cursor is closed before the delete runs, even if recording a count
                    // throws.
                    cursor.close()
                }
                // The number of deleted rows is the value returned for kind 28.
                val deleted = database.delete("events", "timestamp_ms < ?", args)
                database.setTransactionSuccessful()
                deleted
            } finally {
                database.endTransaction()
            }
        }
        else -> {
            // For the remaining kinds the store is reached through the payload's i field.
            val store = (payload as j3.i).i as k3.i
            val database = store.a()
            database.beginTransaction()
            try {
                // Clearing the dropped-event table and stamping the upload time share one
                // transaction, so either both happen or neither does; this branch returns null.
                database.compileStatement("DELETE FROM log_event_dropped").execute()
                database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.c.e())
                    .execute()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
            null
        }
    }

    override fun onToggle(confirmed: Boolean) {
        val ctl = payload as BillingDialog
        // Nothing happens when the toggle is not confirmed or no ads object exists, and the
        // billing dialog stays open.
        val c = if (confirmed) AirApplication.instance?.galrarelAds else null
        if (c != null) {
            val activity = BsvActivity.current
            val callback = AirActivityListener(activity)
            val ad = c.rewardedAd
            // The ad is shown only if both a rewarded ad and a current activity exist. Otherwise
            // DialogNav.setResult reports the failure through the callback, and its return value
            // decides dismissal.
            val result = if (ad != null && activity != null) {
                try {
                    ad.setAdEventListener(RewardedAdEventListener(7, c, callback, false))
                    // The listener is attached before show so the ad's events reach the activity
                    // callback from the start; a Throwable here is logged and counts as not shown.
                    c.rewardedAd.show(activity)
                    AppLog.trace(AppLog.identify(c, "YandexAds"), "runRewardedAds ")
                    true
                } catch (th: Throwable) {
                    AppLog.traceError(AppLog.identify(c, "YandexAds"), "runRewardedAds ", th)
                    false
                }
            } else {
                DialogNav.setResult(
                    false,
                    null,
                    "runRewardedAds failed: mRewardedAd == null ",
                    AppLog.identify(c, "YandexAds"),
                    callback
                )
            }

            // The billing dialog is dismissed only after a successful show.
            if (result) {
                ctl.dismiss()
            }
        }
    }

    // ── Window insets ───────────────────────────────────────────────
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val h = payload as Y0.d_2
        val entries = h.b
        val impl = insets
        // Each value is the larger of the insets for the two type masks, taken per side, once for
        // visible insets and once ignoring visibility.
        val visible = Insets.max(impl.getInsets(519), impl.getInsets(64))
        val ignoringVisibility = Insets.max(impl.getInsetsIgnoringVisibility(519), impl.getInsetsIgnoringVisibility(64))
        // The stored insets are replaced and the entries walked only when either value differs
        // from the last one seen, so repeated identical insets do no work.
        if (visible != h.c || ignoringVisibility != h.d) {
            h.c = visible
            h.d = ignoringVisibility
            for (i in entries.size - 1 downTo 0) {
                val views = (entries[i] as Y0.a_2).a
                val lastIndex = views.size - 1
                if (lastIndex >= 0) {
                    throw Np.e(lastIndex, views)
                }
            }
        }
        // The insets are returned unchanged, so they are not consumed and still reach other
        // listeners.
        return insets
    }

    override fun getTabs(): List<*> = when (kind) {
        // Kind 3 expects an ArrayList payload; any other kind accepts any List.
        3 -> DivTabsBinder.a(payload as ArrayList<*>)
        else -> DivTabsBinder.b(payload as List<*>)
    }

    // ── Sends a gzipped JSON log request ───────────────────────────
    @Throws(IOException::class)
    fun sendRequest(request: Rt): b3.b_2 {
        val backend = payload as b3.c_2
        val url = request.c as URL
        val tag = "TRuntime.".plus("CctTransportBackend")
        // The INFO check avoids formatting the message when that tag is not loggable.
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format("Making request to: %s", url))
        }
        val connection = url.openConnection() as HttpURLConnection
        connection.connectTimeout = 30000
        connection.readTimeout = backend.g
        connection.doOutput = true
        // Redirects are not followed automatically; 301, 302 and 307 responses are returned with
        // their Location so the caller can decide to retry.
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.setRequestProperty("User-Agent", "datatransport/3.1.8 android/")
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        val apiKey = request.e as String?
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        try {
            // Both use blocks close the gzip stream before the connection's output stream, so the
            // compressed body is complete before the response is read.
            connection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { stream ->
                    val encoder = backend.a_5
                    val body = request.d as c3.i
                    val writer = BufferedWriter(OutputStreamWriter(stream))
                    val config = encoder.c as P4.d_2
                    val context = P4.e_2(writer, config.a, config.b, config.c, config.d)
                    context.e(body)
                    context.g()
                    context.b.flush()
                }
            }
        } catch (e: ConnectException) {
            Logging.e("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return b3.b_2(500, null, 0L)
        } catch (e: UnknownHostException) {
            Logging.e("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return b3.b_2(500, null, 0L)
        } catch (e: N4.b_2) {
            Logging.e("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return b3.b_2(400, null, 0L)
        } catch (e: IOException) {
            Logging.e("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return b3.b_2(400, null, 0L)
        }
        // Failures while reading the status or body are not caught here and propagate as
        // IOException, as the Throws annotation declares.
        val responseCode = connection.responseCode
        val statusTag = "TRuntime.".plus("CctTransportBackend")
        if (Log.isLoggable(statusTag, Log.INFO)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode))
        }
        Logging.d("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"))
        Logging.d("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"))
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            val location = connection.getHeaderField("Location")
            return b3.b_2(responseCode, URL(location), 0L)
        }
        // Any other non-200 status returns its code with no redirect URL and a wait of 0.
        if (responseCode != 200) {
            return b3.b_2(responseCode, null, 0L)
        }
        connection.inputStream.use { inputStream ->
            val stream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                GZIPInputStream(inputStream)
            } else {
                inputStream
            }
            stream.use {
                // Returning from inside the use blocks still closes both streams. The wait time
                // comes from the parsed JSON response.
                val nextRequestMillis = LogResponse.fromJson(BufferedReader(InputStreamReader(it))).nextRequestWaitMillis
                return b3.b_2(responseCode, null, nextRequestMillis)
            }
        }
    }

    override fun i(configuration: K1.a_2): K1.c_2 {
        val context = payload as Context
        val name = configuration.e as String?
        val callback = configuration.f as E1.s_2
        // An empty name is rejected the same way as a null one, so no helper is created without a
        // usable database name.
        if (name == null || name.length == 0) {
            throw IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.")
        }
        return L1.h_2(context, name, callback, true, true)
    }

    // Removes the first occurrence of the wrapped observer from the shared observer list
    fun removeObserver() {
        val observer = payload as r6.e_2
        synchronized(F.n_2.b) {
            val observers = F.n_2.g as Iterable<*>
            // The initial capacity is the current size when the observers form a Collection, and
            // 10 otherwise.
            val list = ArrayList<Any?>(if (observers is Collection<*>) observers.size else 10)
            var removed = false
            for (item in observers) {
                var keep = true
                // Only the first element equal to the observer is skipped. Duplicates after it are
                // kept, and if the observer is absent the list is copied unchanged.
                if (!removed && item == observer) {
                    removed = true
                    keep = false
                }
                if (keep) {
                    list.add(item)
                }
            }
            // A new list replaces the old one instead of mutating it, so an iterator already
            // holding the old list still sees it unchanged.
            F.n_2.g = list
        }
    }

    override fun k() {
        PagerIndicatorView.a(payload as PagerIndicatorView)
    }

    override fun onInitializationCompleted() {
        val c = payload as AdController
        AppLog.trace("YandexAds", "onInitializationCompleted")
        // Personalised-ad settings are updated before the flags are set, so any code waiting on
        // sdkReady sees it only after that update has run.
        c.updatePersonalisedAds("onInit")
        AdBanner.waitingForInit = false
        AdBanner.sdkReady = true
    }

    override fun onWaitFinished() {
        e6_2.a(payload as e6_2)
    }
}
