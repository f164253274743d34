/*
 * Acts as one multi-purpose callback whose behaviour is chosen by the kind field and three untyped
 * slots, and each interface method casts those slots to the types its role needs. execute stores
 * an event by running a kind-6 instance of this class inside a database transaction, then asks the
 * scheduler to deliver it. Kind 7 rebuilds stored events from a cursor, and the default apply
 * branch turns dropped-event rows into a metrics report. startAsync bridges a future completer
 * either to an executor (kind 2) or to a coroutine launch. onComplete updates a station after a
 * load, and onSuccess routes a payment result to the billing dialog. The slots must hold the types
 * expected by whichever method is called, or the casts throw ClassCastException.
 */
package app.airquality;

import coroutines.CoroutineScopes;
import coroutines.Dispatcher;
import coroutines.JobKey;
import coroutines.ScopeJob;

import builders.TextBuilder;

import app.dialog.AppLog;
import app.dialog.DialogNav;
import app.dialog.CompletionListener;
import app.dialog.StateFlags;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.galrarel.airquality.AirApplication;
import com.galrarel.airquality.R;

import io.appmetrica.analytics.coreapi.internal.backport.FunctionWithThrowable;
import io.appmetrica.analytics.screenshot.impl.a0_2;
import io.appmetrica.analytics.screenshot.impl.d0;
import io.appmetrica.analytics.screenshot.impl.m_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.rustore.sdk.billingclient.model.purchase.PaymentResult;

import app.async.FutureRunnable;
import billing.BillingDialogListener;
import billing.PurchaseItem;

import contexts.ExecutionContext;
import eventstore.EventRecord;
import eventstore.EventsDatabase;
import eventstore.EventsQuery;
import eventstore.TimeWindowLoader;
import eventstore.TransactionFunction;
import events.EncodedBytes;
import events.EventPayload;
import events.EventRequest;
import functions.ResultCallback;
import functions.SuspendCallback;
import futures.AsyncResolver;
import futures.CancellableFuture;
import futures.FutureCompleter;
import futureutil.CompleterBlock;
import futureutil.DirectExecutor;
import futureutil.FutureCallbackAdapter;
import guard.GuardedAction;
import helpers.SearchHelper;
import holders.ObjectHolder;
import listeners.SuccessListener;
import metrics.DroppedEvent;
import metrics.ErrorCode;
import metrics.GlobalStats;
import metrics.MetricsReport;
import metrics.MetricsWindow;
import metrics.SourceMetrics;
import metrics.StorageStats;
import priorities.PriorityCodes;
import scheduling.EventScheduler;
import suspending.SuspendBlock;
import tasks.ListenerTask;
import transport.EventPriority;
import transport.PayloadEncoding;

public class StoreCallback implements CompletionListener, SuccessListener, AsyncResolver, FunctionWithThrowable, GuardedAction, TransactionFunction {
    /**
     * Selects the branch inside startAsync and apply: 2 takes the executor path, 4, 6 and 7 pick
     * apply cases, and anything else falls to the default branch. onComplete, execute and
     * onSuccess ignore it.
     */
    public final int kind;
    /**
     * The meaning of the three slots depends on kind and on which interface method is invoked; no
     * check is made until the method casts them.
     */
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    /**
     * Sets kind to 3, which startAsync does not match, so it takes the coroutine-launch default
     * branch with these three values.
     */
    public StoreCallback(ExecutionContext context, Dispatcher dispatcher, SuspendCallback block) {
        this.kind = 3;
        this.primary = context;
        this.secondary = dispatcher;
        this.tertiary = (SuspendBlock) block;
    }

    /**
     * Generic constructor for every other role; the caller must pair the slot objects with the
     * kind so the later casts succeed.
     */
    public StoreCallback(Object obj, Object obj2, Object obj3, int i2) {
        this.kind = i2;
        this.primary = obj;
        this.secondary = obj2;
        this.tertiary = obj3;
    }

    /**
     * On success, marks the station as loaded, stamps the current time and writes it to file only
     * while refreshing; on failure, the message becomes the status text. The flags are updated in
     * both cases when present, with active mirroring success.
     */
    @Override // CompletionListener
    public final void onComplete(String message, boolean success) {
        AirStation airStation = (AirStation) this.primary;
        Context context = (Context) this.secondary;
        StateFlags stateFlags = (StateFlags) this.tertiary;
        if (success) {
            airStation.loadAttempted = true;
            airStation.loadTimestamp = System.currentTimeMillis();
            if (airStation.refreshing) {
                airStation.saveToFile(context);
            }
        } else {
            airStation.statusText = message;
        }
        if (stateFlags != null) {
            stateFlags.enabled = true;
            stateFlags.active = success;
        }
    }

    @Override // AsyncResolver
    public final Object startAsync(FutureCompleter completer) {
        switch (this.kind) {
            case 2:
                Executor executor = (Executor) this.primary;
                String label = (String) this.secondary;
                ResultCallback resultCallback = (ResultCallback) this.tertiary;
                // The same flag object goes to both the adapter registered on the completer's
                // cancellation future and the runnable posted to the executor, which is what links
                // cancellation to the running task.
                AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                FutureCallbackAdapter futureCallbackAdapter = new FutureCallbackAdapter(atomicBoolean, 0);
                CancellableFuture cancellationFuture = completer.cancellation;
                if (cancellationFuture != null) {
                    // The listener is attached before the task is posted, and only when the
                    // completer exposes a cancellation future.
                    cancellationFuture.addListener(futureCallbackAdapter, DirectExecutor.INSTANCE);
                }
                executor.execute(new FutureRunnable(atomicBoolean, completer, resultCallback, 1));
                // The label string is what this resolver returns for the executor path.
                return label;
            default:
                ExecutionContext context = (ExecutionContext) this.primary;
                Dispatcher dispatcher = (Dispatcher) this.secondary;
                SuspendBlock block = (SuspendBlock) this.tertiary;
                // Looks up the job from the execution context so that cancelling the completer's
                // future reaches that job through the listener task.
                ScopeJob job = (ScopeJob) context.get(JobKey.INSTANCE);
                ListenerTask listenerTask = new ListenerTask(14, job);
                CancellableFuture jobCancellation = completer.cancellation;
                if (jobCancellation != null) {
                    jobCancellation.addListener(listenerTask, DirectExecutor.INSTANCE);
                }
                // Launches in a scope built from the same context on the given dispatcher; the
                // wrapper pairs the suspend block with the completer so the block's outcome can
                // complete it.
                return CoroutineScopes.launch(CoroutineScopes.scopeOf(context), null, dispatcher, new CompleterBlock((SuspendCallback) block, completer, null), 1);
        }
    }

    @Override // FunctionWithThrowable, TransactionFunction
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 4:
                // Kind 4 delegates wholly to the static helper, passing the three slots and the
                // activity manager given as the argument.
                return a0_2.a((d0) this.primary, (a0_2) this.secondary, (m_2) this.tertiary, (ActivityManager) obj);
            case 6:
                EventsDatabase eventsDatabase = (EventsDatabase) this.primary;
                EventPayload eventPayload = (EventPayload) this.secondary;
                EventRequest eventRequest = (EventRequest) this.tertiary;
                SQLiteDatabase sqliteDatabase = (SQLiteDatabase) obj;
                // The database size in bytes is page count times page size; for example, 1000
                // pages of 4096 bytes gives 4,096,000.
                long usedBytes = eventsDatabase.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong() * eventsDatabase.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong();
                EventsQuery eventsQuery = eventsDatabase.config;
                // At or over the configured limit, one drop is recorded as CACHE_FULL against the
                // transport name and -1 is returned with nothing inserted.
                if (usedBytes >= eventsQuery.maxSize) {
                    eventsDatabase.recordDropped(1L, ErrorCode.CACHE_FULL, eventPayload.transportName);
                    return -1L;
                }
                // Reuses the transport context row that matches the request; otherwise it inserts
                // a new one with next_request_ms 0 and, when extras exist, the extras as Base64
                // with flag 0 (Base64.DEFAULT).
                Long existingContextId = EventsDatabase.findContextId(sqliteDatabase, eventRequest);
                long contextId;
                if (existingContextId != null) {
                    contextId = existingContextId;
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("backend_name", eventRequest.backendName);
                    contentValues.put("priority", Integer.valueOf(PriorityCodes.toCode(eventRequest.priority)));
                    contentValues.put("next_request_ms", (Integer) 0);
                    byte[] extras = eventRequest.extras;
                    if (extras != null) {
                        contentValues.put("extras", Base64.encodeToString(extras, 0));
                    }
                    contextId = sqliteDatabase.insert("transport_contexts", null, contentValues);
                }
                int maxBlobSize = eventsQuery.maxBlobSize;
                byte[] payloadBytes = eventPayload.encodedPayload.bytes;
                // A payload exactly equal to the blob limit still counts as inline; larger ones
                // store an empty payload column and put the bytes in event_payloads.
                boolean inline = payloadBytes.length <= maxBlobSize;
                ContentValues contentValues2 = new ContentValues();
                contentValues2.put("context_id", Long.valueOf(contextId));
                contentValues2.put("transport_name", eventPayload.transportName);
                contentValues2.put("timestamp_ms", Long.valueOf(eventPayload.timestampMs));
                contentValues2.put("uptime_ms", Long.valueOf(eventPayload.uptimeMs));
                contentValues2.put("payload_encoding", eventPayload.encodedPayload.encoding.name);
                contentValues2.put("code", eventPayload.code);
                contentValues2.put("num_attempts", (Integer) 0);
                contentValues2.put("inline", Boolean.valueOf(inline));
                contentValues2.put("payload", inline ? payloadBytes : new byte[0]);
                long eventId = sqliteDatabase.insert("events", null, contentValues2);
                if (!inline) {
                    // Payloads above the blob limit are stored in numbered chunks
                    int chunkCount = (int) Math.ceil((double) payloadBytes.length / maxBlobSize);
                    // With 2500 bytes and a limit of 1000, ceil gives 3 chunks: [0,1000),
                    // [1000,2000) and [2000,2500). Sequence numbers start at 1, and Math.min trims
                    // the last chunk.
                    for (int sequence = 1; sequence <= chunkCount; sequence++) {
                        byte[] chunkBytes = Arrays.copyOfRange(payloadBytes, (sequence - 1) * maxBlobSize, Math.min(sequence * maxBlobSize, payloadBytes.length));
                        ContentValues contentValues3 = new ContentValues();
                        contentValues3.put("event_id", Long.valueOf(eventId));
                        contentValues3.put("sequence_num", Integer.valueOf(sequence));
                        contentValues3.put("bytes", chunkBytes);
                        sqliteDatabase.insert("event_payloads", null, contentValues3);
                    }
                }
                // Each metadata entry becomes its own row tied to the new event id.
                Iterator it = Collections.unmodifiableMap(eventPayload.metadata).entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    ContentValues contentValues4 = new ContentValues();
                    contentValues4.put("event_id", Long.valueOf(eventId));
                    contentValues4.put("name", (String) entry.getKey());
                    contentValues4.put("value", (String) entry.getValue());
                    sqliteDatabase.insert("event_metadata", null, contentValues4);
                }
                // The inserted event row id is returned as a Long to the transaction caller.
                return Long.valueOf(eventId);
            case 7:
                EventsDatabase eventsDatabase2 = (EventsDatabase) this.primary;
                ArrayList arrayList = (ArrayList) this.secondary;
                EventRequest eventRequest2 = (EventRequest) this.tertiary;
                // Relies on the query's column order: 0 id, 1 transport name, 2 timestamp, 3
                // uptime, 4 encoding, 5 payload, 6 code, 7 inline flag.
                Cursor cursor = (Cursor) obj;
                while (cursor.moveToNext()) {
                    long storedEventId = cursor.getLong(0);
                    boolean isInline = cursor.getInt(7) != 0;
                    TextBuilder builder = new TextBuilder(7);
                    builder.metadata = new HashMap();
                    String transportName = cursor.getString(1);
                    // A row without a transport name aborts the whole read with a
                    // NullPointerException.
                    if (transportName == null) {
                        throw new NullPointerException("Null transportName");
                    }
                    builder.transportName = transportName;
                    builder.timestampMs = cursor.getLong(2);
                    builder.uptimeMs = cursor.getLong(3);
                    if (isInline) {
                        String encodingName = cursor.getString(4);
                        // A null encoding column falls back to the store's default encoding.
                        PayloadEncoding encoding = encodingName == null ? EventsDatabase.DEFAULT_ENCODING : new PayloadEncoding(encodingName);
                        byte[] blob = cursor.getBlob(5);
                        builder.encodedPayload = new EncodedBytes(encoding, blob);
                    } else {
                        String encodingName2 = cursor.getString(4);
                        PayloadEncoding encoding2 = encodingName2 == null ? EventsDatabase.DEFAULT_ENCODING : new PayloadEncoding(encodingName2);
                        // Chunks are ordered by sequence_num, so concatenating them in cursor
                        // order restores the original byte order.
                        Cursor payloadCursor = eventsDatabase2.getDatabase().query("event_payloads", new String[]{"bytes"}, "event_id = ?", new String[]{String.valueOf(storedEventId)}, null, null, "sequence_num");
                        try {
                            ArrayList chunks = new ArrayList();
                            // Sums the chunk lengths first so the joined array can be sized once;
                            // for chunks of 1000, 1000 and 500, a 2500-byte array is filled at
                            // offsets 0, 1000 and 2000.
                            int totalLength = 0;
                            while (payloadCursor.moveToNext()) {
                                byte[] chunk = payloadCursor.getBlob(0);
                                chunks.add(chunk);
                                totalLength += chunk.length;
                            }
                            payloadCursor.close();
                            byte[] joined = new byte[totalLength];
                            int offset = 0;
                            for (int index = 0; index < chunks.size(); index++) {
                                byte[] part = (byte[]) chunks.get(index);
                                System.arraycopy(part, 0, joined, offset, part.length);
                                offset += part.length;
                            }
                            builder.encodedPayload = new EncodedBytes(encoding2, joined);
                        } catch (Throwable throwable) {
                            payloadCursor.close();
                            throw throwable;
                        }
                    }
                    // The code is set only when the column is not SQL NULL, so a stored 0 is still
                    // kept.
                    if (!cursor.isNull(6)) {
                        builder.code = Integer.valueOf(cursor.getInt(6));
                    }
                    EventPayload storedEvent = builder.build();
                    // Each record pairs the stored row id with the request passed in; results are
                    // appended to the caller's list, and this branch returns null.
                    arrayList.add(new EventRecord(storedEventId, eventRequest2, storedEvent));
                }
                return null;
            default:
                // Reads rows of log source, numeric reason and dropped count, and builds the
                // metrics report from them.
                EventsDatabase eventsDatabase3 = (EventsDatabase) this.primary;
                HashMap map = (HashMap) this.secondary;
                ObjectHolder holder = (ObjectHolder) this.tertiary;
                Cursor cursor2 = (Cursor) obj;
                while (cursor2.moveToNext()) {
                    String logSource = cursor2.getString(0);
                    int reasonCode = cursor2.getInt(1);
                    ErrorCode errorCode = ErrorCode.REASON_UNKNOWN;
                    // Reason 0 stays REASON_UNKNOWN and 1 through 6 map to specific codes; any
                    // other value is logged as a warning and also treated as REASON_UNKNOWN.
                    if (reasonCode != 0) {
                        if (reasonCode == 1) {
                            errorCode = ErrorCode.MESSAGE_TOO_OLD;
                        } else if (reasonCode == 2) {
                            errorCode = ErrorCode.CACHE_FULL;
                        } else if (reasonCode == 3) {
                            errorCode = ErrorCode.PAYLOAD_TOO_BIG;
                        } else if (reasonCode == 4) {
                            errorCode = ErrorCode.MAX_RETRIES_REACHED;
                        } else if (reasonCode == 5) {
                            errorCode = ErrorCode.INVALID_PAYLOD;
                        } else if (reasonCode == 6) {
                            errorCode = ErrorCode.SERVER_ERROR;
                        } else {
                            SearchHelper.logWarning("SQLiteEventStore", "%d is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN", reasonCode);
                        }
                    }
                    long droppedCount = cursor2.getLong(2);
                    // Groups the drops by log source, keeping row order within each source.
                    if (!map.containsKey(logSource)) {
                        map.put(logSource, new ArrayList());
                    }
                    ((List) map.get(logSource)).add(new DroppedEvent(droppedCount, errorCode));
                }
                // Adds one SourceMetrics per source to the list already held in holder.second; the
                // order of sources follows HashMap iteration, which is not defined.
                Iterator it2 = map.entrySet().iterator();
                while (it2.hasNext()) {
                    Map.Entry entry2 = (Map.Entry) it2.next();
                    int defaultValue = SourceMetrics.DEFAULT_VALUE;
                    ArrayList sourceEvents = new ArrayList();
                    String sourceName = (String) entry2.getKey();
                    SourceMetrics sourceMetrics = new SourceMetrics(sourceName, Collections.unmodifiableList((List) entry2.getValue()));
                    ((ArrayList) holder.second).add(sourceMetrics);
                }
                long now = eventsDatabase3.clock.getTime();
                // The time window is loaded through a separate transaction call, using the clock's
                // current time.
                holder.first = (MetricsWindow) eventsDatabase3.inTransaction(new TimeWindowLoader(now));
                long usedBytes2 = eventsDatabase3.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong() * eventsDatabase3.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong();
                // The limit reported here comes from EventsQuery.DEFAULT, not from this store's
                // config, while used bytes come from the live database size.
                long maxSize = EventsQuery.DEFAULT.maxSize;
                StorageStats storageStats = new StorageStats(usedBytes2, maxSize);
                holder.third = new GlobalStats(storageStats);
                holder.fourth = (String) eventsDatabase3.nameSupplier.get();
                // The report is built from the holder's fields, so the holder also keeps these
                // values after return.
                return new MetricsReport((MetricsWindow) holder.first, Collections.unmodifiableList((ArrayList) holder.second), (GlobalStats) holder.third, (String) holder.fourth);
        }
    }

    @Override // GuardedAction
    public final Object execute() {
        EventScheduler scheduler = (EventScheduler) this.primary;
        EventRequest eventRequest = (EventRequest) this.secondary;
        EventPayload eventPayload = (EventPayload) this.tertiary;
        // The scheduler's event store is cast to EventsDatabase, so this action needs that
        // concrete store.
        EventsDatabase eventsDatabase = (EventsDatabase) scheduler.eventStore;
        EventPriority priority = eventRequest.priority;
        String eventName = eventPayload.transportName;
        String destination = eventRequest.backendName;
        // Builds and writes the debug message only when the tag is loggable at level 3
        // (Log.DEBUG).
        if (Log.isLoggable("TRuntime.".concat("SQLiteEventStore"), 3)) {
            Log.d("TRuntime.".concat("SQLiteEventStore"), "Storing event with priority=" + priority + ", name=" + eventName + " for destination " + destination);
        }
        // The insert runs as a kind-6 callback inside a transaction; its returned id, or -1 when
        // the cache is full, is not checked.
        eventsDatabase.inTransaction(new StoreCallback(eventsDatabase, eventPayload, eventRequest, 6));
        // Scheduling happens whether or not the event was actually stored.
        scheduler.workScheduler.schedule(eventRequest, 1, false);
        return null;
    }

    @Override // SuccessListener
    public final void onSuccess(Object obj) {
        // Records the result on the purchase item first, so it is stored whichever branch follows.
        PaymentResult paymentResult = (PaymentResult) obj;
        PurchaseItem purchaseItem = (PurchaseItem) this.primary;
        Context context = (Context) this.secondary;
        BillingDialogListener billingDialogListener = (BillingDialogListener) this.tertiary;
        purchaseItem.paymentResult = paymentResult;
        // Only a Success marks the item purchased and reports a positive result with the purchase
        // string.
        if (paymentResult instanceof PaymentResult.Success) {
            purchaseItem.setPurchased(context, "purchase Success");
            String message = AirApplication.loadString(R.string.purchase);
            DialogNav.setResult(true, message, null, AppLog.identify(purchaseItem, "RuStorePurchaseItem"), billingDialogListener);
        } else if (paymentResult instanceof PaymentResult.Failure) {
            AppLog.trace(AppLog.identify(purchaseItem, "RuStorePurchaseItem"), "purchase Result Failure " + purchaseItem);
            // The failure text has its "99" placeholder replaced by the error code; for code 5,
            // "error 99" becomes "error 5".
            DialogNav.reportError(AirApplication.loadString(R.string.purchase_failed).replace("99", String.valueOf(((PaymentResult.Failure) paymentResult).getErrorCode())), AppLog.identify(purchaseItem, "RuStorePurchaseItem"), billingDialogListener);
        } else if (paymentResult instanceof PaymentResult.Cancelled) {
            AppLog.trace(AppLog.identify(purchaseItem, "RuStorePurchaseItem"), "purchase Result Cancelled " + purchaseItem);
            // Cancellation reports an error with a null message.
            DialogNav.reportError(null, AppLog.identify(purchaseItem, "RuStorePurchaseItem"), billingDialogListener);
        } else {
            AppLog.trace(AppLog.identify(purchaseItem, "RuStorePurchaseItem"), "purchase Result FAILED " + purchaseItem);
            // Any other result type falls back to the generic unknown-failure text.
            DialogNav.reportError(AirApplication.loadString(R.string.purchase_failed_unknown), AppLog.identify(purchaseItem, "RuStorePurchaseItem"), billingDialogListener);
        }
    }
}
