// Stand-in for the event transport's SQLite event store (not the real library): owns the database,
// creates its tables, runs work in transactions and counts dropped events.
package eventstore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import events.EventRequest;
import metrics.ErrorCode;
import priorities.PriorityCodes;
import transport.PayloadEncoding;

import app.airquality.StoreCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.function.Supplier;

public final class EventsDatabase {
    public static final PayloadEncoding DEFAULT_ENCODING = new PayloadEncoding("proto");

    public interface Clock {
        long getTime();
    }

    public final SQLiteDatabase database;
    public final EventsQuery config;
    public final Clock clock;
    public final Supplier nameSupplier;

    public EventsDatabase(SQLiteDatabase database, EventsQuery config, Clock clock, Supplier nameSupplier) {
        this.database = database;
        this.config = config == null ? EventsQuery.DEFAULT : config;
        this.clock = clock;
        this.nameSupplier = nameSupplier;
        // Creates all six tables in the constructor with CREATE TABLE IF NOT EXISTS, so a database
        // that already has a table keeps its old columns. The library's store does not create
        // tables itself: it gets its schema from a separate SQLiteOpenHelper-based schema manager
        // that applies versioned migrations.
        database.execSQL("CREATE TABLE IF NOT EXISTS transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, next_request_ms INTEGER NOT NULL, extras BLOB)");
        database.execSQL("CREATE TABLE IF NOT EXISTS events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL, transport_name TEXT NOT NULL, timestamp_ms INTEGER NOT NULL, uptime_ms INTEGER NOT NULL, payload BLOB NOT NULL, code INTEGER, num_attempts INTEGER NOT NULL, payload_encoding TEXT, inline BOOLEAN NOT NULL DEFAULT 1)");
        database.execSQL("CREATE TABLE IF NOT EXISTS event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL, name TEXT NOT NULL, value TEXT NOT NULL)");
        database.execSQL("CREATE TABLE IF NOT EXISTS event_payloads (sequence_num INTEGER NOT NULL, event_id INTEGER NOT NULL, bytes BLOB NOT NULL, PRIMARY KEY (sequence_num, event_id))");
        database.execSQL("CREATE TABLE IF NOT EXISTS log_event_dropped (log_source VARCHAR(45) NOT NULL, reason INTEGER NOT NULL, events_dropped_count BIGINT NOT NULL, PRIMARY KEY (log_source, reason))");
        database.execSQL("CREATE TABLE IF NOT EXISTS global_log_event_state (last_metrics_upload_ms BIGINT PRIMARY KEY)");
    }

    public SQLiteDatabase getDatabase() {
        // Returns the handle passed to the constructor straight away. The library's store instead
        // opens the database through its schema manager and retries while SQLite reports the
        // database as locked, up to a configured timeout.
        return database;
    }

    public Object inTransaction(TransactionFunction function) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            Object result = function.apply(db);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    public void recordDropped(long count, ErrorCode reason, String logSource) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            Object[] key = new Object[]{logSource, reason.number};
            db.execSQL("INSERT OR IGNORE INTO log_event_dropped (log_source, reason, events_dropped_count) VALUES (?, ?, 0)", key);
            db.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?", new Object[]{count, logSource, reason.number});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Up to max events of the request's context, oldest first, read through StoreCallback kind 7.
     */
    public ArrayList<EventRecord> loadEvents(SQLiteDatabase db, EventRequest request, int max) {
        ArrayList<EventRecord> events = new ArrayList<>();
        Long contextId = findContextId(db, request);
        if (contextId == null) {
            return events;
        }
        Cursor cursor = db.query("events", new String[]{"_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload", "code", "inline"},
                "context_id = ?", new String[]{contextId.toString()}, null, null, "_id", String.valueOf(max));
        try {
            new StoreCallback(this, events, request, 7).apply(cursor);
        } finally {
            cursor.close();
        }
        return events;
    }

    /**
     * "(1,2,3)" for the ids 1, 2 and 3.
     */
    public static String toIdList(Iterable ids) {
        StringBuilder builder = new StringBuilder("(");
        Iterator it = ids.iterator();
        while (it.hasNext()) {
            builder.append(it.next());
            if (it.hasNext()) {
                builder.append(',');
            }
        }
        return builder.append(')').toString();
    }

    public static Long findContextId(SQLiteDatabase db, EventRequest request) {
        StringBuilder where = new StringBuilder("backend_name = ? and priority = ?");
        String extras = request.extras == null ? null : Base64.encodeToString(request.extras, 0);
        String[] args;
        if (extras == null) {
            where.append(" and extras is null");
            args = new String[]{request.backendName, String.valueOf(PriorityCodes.toCode(request.priority))};
        } else {
            where.append(" and extras = ?");
            args = new String[]{request.backendName, String.valueOf(PriorityCodes.toCode(request.priority)), extras};
        }
        Cursor cursor = db.query("transport_contexts", new String[]{"_id"}, where.toString(), args, null, null, null);
        try {
            return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : null;
        } finally {
            cursor.close();
        }
    }
}
