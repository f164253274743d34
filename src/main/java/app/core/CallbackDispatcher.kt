/*
 * Packs many unrelated callbacks into one class: the constructor stores kind, first and second,
 * and each overridden method casts first and second to the pair its own callback needs. Only
 * execute branches on kind, and the other methods ignore it. The executor constructor sets kind 10
 * and feeds startAsync. The SearchDialog constructor stores the dialog's request and a
 * SearchRequest that onComplete unpacks. Casts are unchecked until a callback runs, so the
 * arguments must match the interface through which the instance is called.
 */
package app.core

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Handler
import android.view.View
import androidx.transition.y_2
import ads.AdsConsentManager
import app.airquality.AirStation
import app.airquality.OfflineStationCollection
import app.async.FailureListener
import app.async.NodeSink
import app.billing.BillingManager
import app.billing.BillingRefreshCallback
import app.bridge.CallbackHolder
import futureutil.DirectExecutor
import futureutil.FutureCallbackAdapter
import app.consent.ConsentError
import app.dialog.BsvActivity
import app.dialog.AppLog
import app.dialog.BsvRequest
import app.dialog.BsvStorage
import app.dialog.DialogNav
import app.dialog.CompletionListener
import app.dialog.OnToggleListener
import app.dialog.ListCallback
import app.dialog.EmailShareTask
import app.dialog.SaveFileTask
import app.dialog.SearchDialog
import app.dialog.ShareCallback
import app.dialog.XmlResponseHandler
import events.EventRequest
import eventstore.EventRecord
import eventstore.TransactionFunction
import eventstore.EventsDatabase
import eventstore.MetadataEntry
import functions.ResultCallback
import futures.FutureCompleter
import futures.AsyncResolver
import guard.GuardedAction
import metrics.ErrorCode
import transport.EventPriority
import billing.BillingDialogListener
import billing.PurchaseItem
import billing.PurchaseLoader
import scheduling.EventScheduler
import app.search.SearchRequest
import androidx.core.os.CancellationSignal
import app.work.ResolveTask
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import com.android.volley.Response
import com.galrarel.airquality.AirApplication
import com.galrarel.airquality.R
import com.yandex.div.core.expression.local.ExpressionsRuntimeProvider
import com.yandex.div.core.view2.errors.ErrorCollector
import com.yandex.div.evaluable.StoredValueProvider
import com.yandex.div.internal.widget.tabs.TabTitlesLayoutView
import io.appmetrica.analytics.coreapi.internal.servicecomponents.ActivationBarrierCallback
import io.appmetrica.analytics.impl.M9
import io.appmetrica.analytics.impl.Ye
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

class CallbackDispatcher(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : StoredValueProvider, TabTitlesLayoutView.OnScrollChangedListener , OnToggleListener, ListCallback, CompletionListener, NodeSink, FailureListener, ShareCallback, Response.Listener<XmlResponseHandler>, AsyncResolver, CancellationSignal.OnCancelListener, ActivationBarrierCallback, GuardedAction, TransactionFunction {

    /**
     * Pairs an executor with a ResultCallback for startAsync, which runs the block through that
     * executor.
     */
    constructor(executor: Executor, block: ResultCallback) : this(10, executor, block)

    /**
     * Search result listener of SearchDialog.setSearchList: first is the dialog's station store,
     * second the query and the dialog (read back in onComplete).
     */
    constructor(kind: Int, dialog: SearchDialog, filter: String?, flag: Boolean) : this(kind, dialog.request, SearchRequest(filter, dialog, flag))

    /**
     * Cancels the transition first and only then runs the follow-up action.
     */
    override fun onCancel() {
        val transition = first as y_2
        val action = second as Runnable
        transition.cancel()
        action.run()
    }

    override fun onComplete(error: String?, ok: Boolean) {
        val holder = first as OfflineStationCollection
        val h = second as SearchRequest
        val sFilter = h.filter as String
        val dialog = h.dialog as SearchDialog
        // The search is marked done before branching, so success and failure both clear it.
        holder.searchDone = true
        if (ok) {
            AppLog.trace(AppLog.identify(dialog, "BsvSearchDialog"), "setSearchList OK $sFilter")
            dialog.setVisibility(R.id.loading, View.INVISIBLE)
            dialog.setVisibility(R.id.lbBsvEmptyText, View.GONE)
            val rv = dialog.recyclerView
            // On success, the list is shown with the station item layout, and a CallbackHolder of
            // kind 15 wraps the same SearchRequest.
            rv?.setBsvAdapterList(
                dialog.context, holder, CallbackHolder(15, h), R.layout.bsv_station_item)
            return
        }
        AppLog.trace(
            AppLog.identify(dialog, "BsvSearchDialog"),
            "setSearchList error sFilter=$sFilter ${error ?: "null"}"
        )
        dialog.setVisibility(R.id.loading, View.INVISIBLE)
        dialog.setText3(R.id.lbBsvEmptyText, error)
        // A null or empty error leaves the empty-text label GONE, and any other text makes it
        // VISIBLE.
        dialog.setVisibility(
            R.id.lbBsvEmptyText,
            if (!error.isNullOrEmpty()) View.VISIBLE else View.GONE
        )
    }

    fun evaluateExpression(expression: String): Any? =
        ExpressionsRuntimeProvider.a(first as ExpressionsRuntimeProvider, second as ErrorCollector, expression)

    /**
     * Runs inside a database transaction. It first loads events for the requested priority, up to
     * the batch size, then tops up from the other priorities, then attaches each event's metadata.
     */
    override fun apply(t: Any?): Any? {
        val holder = first as EventsDatabase
        val request = second as EventRequest
        val db = t as SQLiteDatabase
        val opts = holder.config
        val events: ArrayList<EventRecord> = holder.loadEvents(db, request, opts.loadBatchSize)
        var i = 0
        val eventPriorityValues = EventPriority.values()
        // Example: with a batch size of 100 and 60 events loaded first, the next priority may add
        // up to 40. If it fills those 40, the next pass computes 0 and the loop stops.
        while (i < eventPriorityValues.size) {
            val rPrior = eventPriorityValues[i]
            if (rPrior != request.priority) {
                val maxRecords = opts.loadBatchSize - events.size
                if (maxRecords <= 0) break
                val builder = EventRequest.builder()
                builder.setBackendName(request.backendName)
                if (rPrior == null) {
                    throw NullPointerException("Null priority")
                }
                builder.priority = rPrior
                builder.extras = request.extras
                val newRequest = builder.build()
                events.addAll(holder.loadEvents(db, newRequest, maxRecords))
            }
            i++
        }
        val metadataMap = HashMap<Long, MutableSet<MetadataEntry>>()
        // Example: ids 4, 7 and 9 produce the clause event_id IN (4,7,9).
        val where = StringBuilder("event_id IN (")
        var j = 0
        while (j < events.size) {
            where.append(events[j].id)
            if (j < events.size - 1) {
                where.append(',')
            }
            j++
        }
        where.append(')')
        val metaCursor: Cursor = db.query(
            "event_metadata", arrayOf("event_id", "name", "value"),
            where.toString(), null, null, null, null
        )
        try {
            while (metaCursor.moveToNext()) {
                val eventId = metaCursor.getLong(0)
                // Groups the metadata rows into one set per event id, creating the set on the
                // first row seen for that id.
                var metaInfoSet = metadataMap[eventId]
                if (metaInfoSet == null) {
                    metaInfoSet = HashSet()
                    metadataMap[eventId] = metaInfoSet
                }
                val metaInfo = MetadataEntry(metaCursor.getString(1), metaCursor.getString(2))
                metaInfoSet.add(metaInfo)
            }
        } finally {
            // Closing the cursor inside finally releases it even when reading a row throws.
            metaCursor.close()
        }
        val li = events.listIterator()
        // The list iterator replaces records in place, so the order is kept, and events with no
        // metadata are left as loaded.
        while (li.hasNext()) {
            val eventRecord = li.next()
            val eventId = eventRecord.id
            if (metadataMap.containsKey(eventId)) {
                val builder = eventRecord.event.toBuilder()
                for (metaInfo in metadataMap[eventId]!!) {
                    builder.addMetadata(metaInfo.name, metaInfo.value)
                }
                val event = eventRecord.request
                val eventPayload = builder.build()
                // The rebuilt record keeps the original id and request but carries the payload
                // with the metadata added.
                li.set(EventRecord(eventId, event, eventPayload))
            }
        }
        return events
    }

    // Kind 13 deletes the given event rows; any other kind records dropped events per key.
    override fun execute(): Any? {
        when (kind) {
            13 -> {
                val eventsDatabase = (first as EventScheduler).eventStore as EventsDatabase
                val problematicPacketRowIds = second as Iterable<*>
                // An empty id collection returns early, so no DELETE statement is compiled.
                if (!problematicPacketRowIds.iterator().hasNext()) {
                    return null
                }
                val sql = "DELETE FROM " + "events" + " WHERE " + "_id" + " in " + EventsDatabase.toIdList(problematicPacketRowIds)
                eventsDatabase.getDatabase().compileStatement(sql).execute()
            }
            else -> {
                val task = first as EventScheduler
                for (entry in (second as HashMap<*, *>).entries) {
                    val eventsDatabase = task.eventStore as EventsDatabase
                    // Each key names the dropped events and each value is their count. The count
                    // is widened from Int to Long and recorded under INVALID_PAYLOD.
                    eventsDatabase.recordDropped((entry.value as Int).toLong(), ErrorCode.INVALID_PAYLOD, entry.key as String)
                }
            }
        }
        return null
    }

    override fun onSuccess(value: Any?) {
        val loader = first as PurchaseLoader
        val context = second as Context
        val purchases = value as List<Purchase>?
        val list1 = loader.inAppProducts.setPurchases(context, purchases)
        val list2 = loader.subscriptionProducts.setPurchases(context, list1)
        loader.fallbackProducts.setPurchases(context, list2)
        val shared = BsvStorage.getInstance(null)
        // Clears a stored purchased flag only when none of the three groups reports a purchased
        // item. The clearing goes through the listener when one is set, and otherwise straight to
        // storage.
        if (shared.isPurchased(true, true, true)) {
            if (!loader.inAppProducts.hasPurchasedItems() && !loader.subscriptionProducts.hasPurchasedItems() && !loader.fallbackProducts.hasPurchasedItems()) {
                AppLog.trace(AppLog.identify(loader, "RuStoreBilling"), "loadPurchases setPurchased to false")
                val listener = loader.listener
                if (listener != null) {
                    listener.onPurchaseState(0, context, null, false)
                } else {
                    BsvStorage.getInstance(context).setPurchasedBy(null, 0, false)
                }
            }
        }
        // The reported count is -1 when the purchase list is null.
        DialogNav.setResult(
            true,
            "loadPurchases received count: " + (purchases?.size ?: -1),
            null, AppLog.identify(loader, "RuStoreBilling"), null
        )
    }

    override fun onShareResult(error: String?, mail: String?, ok: Boolean) {
        val handler = first as Handler
        val listener = second as EmailShareTask
        val nightMode = AirApplication.lastNightMode
        try {
            // Posting hands the save result to the handler's thread, and a failure to post is only
            // logged.
            handler.post(SaveFileTask(listener, ok, error, mail))
        } catch (e: Throwable) {
            AppLog.traceError("BsvFile", "saveAsync post", null)
        }
    }

    override fun onLoaded(ok: Boolean, list: List<*>?) {
        val manager = first as BillingManager
        val context = second as Context
        // Cleared before checking ok, so a failed load also ends the in-progress state.
        manager.queryInProgress = false
        val hasPurchases = BillingManager.hasPurchased(list)
        if (ok) {
            // On success, the state is saved with code 1, the query time is stamped and the list
            // is cached in slot 0. A second async query then runs whether or not the load
            // succeeded.
            manager.savePurchaseState(1, context, null, hasPurchases)
            manager.lastQueryTime = System.currentTimeMillis()
            manager.lockObjects[0] = list
        }
        manager.queryPurchasesAsync(true, BillingRefreshCallback(manager, ok, context, hasPurchases))
    }

    override fun onToggle(confirmed: Boolean) {
        val station = first as AirStation
        val base = second as BsvActivity
        if (confirmed) {
            // The station URL opens only when the toggle was confirmed, and declining does
            // nothing.
            DialogNav.openUrl(base, station.url)
        }
    }

    fun onConsentUpdateFailed(error: ConsentError) {
        val manager = first as AdsConsentManager
        val base = second as BsvActivity
        // The activity's consent value is set to 3 before the failure is logged and update runs
        // with false. The error message is truncated to 15000.
        base.consent = 3
        manager.log(
            "createConsent requestConsentInfoUpdate failed code=" + error.code + " message=" + AppLog.truncate(15000, error.message),
            false
        )
        manager.update(base, false)
    }

    override fun onWaitFinished() {
        Ye.a(first as Ye, second as M9)
    }

    /**
     * Shares one cancellation flag between two parts. A listener on the completer's future, run on
     * the completing thread by DirectExecutor, and a ResolveTask run on the given executor. When
     * the future is null, no listener is attached, but the task still runs.
     */
    override fun startAsync(holder: FutureCompleter): Any? {
        val executor = first as Executor
        val block = second as ResultCallback
        val cancelled = AtomicBoolean(false)
        val listener = FutureCallbackAdapter(cancelled, 1)
        holder.future?.addListener(listener, DirectExecutor.INSTANCE)
        executor.execute(ResolveTask(cancelled, holder, block))
        return Unit
    }

    override fun onFailure(error: Throwable?) {
        val p = first as PurchaseItem
        val h = second as BillingDialogListener
        AppLog.traceError(AppLog.identify(p, "RuStorePurchaseItem"), "purchase Failure $p", error)
        // The reported message is truncated to 15000, and the listener h receives the error
        // report.
        DialogNav.reportError(AppLog.truncate(15000, error?.message), AppLog.identify(p, "RuStorePurchaseItem"), h)
    }

    override fun onResponse(response: XmlResponseHandler?) {
        val holder = first as BsvRequest
        val listener = second as CompletionListener
        // The state is set to 4 before parsing. The listener hears success only when parsing does
        // not throw and the request is not cancelled. A parse exception is logged, and the
        // listener is not called.
        holder.state = 4
        try {
            holder.parseXmlObject()
            if (!holder.cancelled) {
                listener.onComplete(null, true)
            }
        } catch (e: Throwable) {
            AppLog.traceError("BsvRequest", "onResponse OK getXmlObject exception", e)
        }
    }

}
