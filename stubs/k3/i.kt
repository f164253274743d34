// Stand-in for the transport runtime's SQLite event store (not the real library): the database,
// the clock, the store limits, the dropped-event counter and the cursor helper the merged code
// calls. New SQL takes parameters.
package k3

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import io.appmetrica.analytics.coreapi.internal.backport.FunctionWithThrowable

class i(
    private val database: SQLiteDatabase,
    /** Wall clock; e() is the current time in ms. */
    @JvmField val c: Clock,
    /** Store limits; d is the age in ms after which events are dropped. */
    @JvmField val e: Limits,
) {
    open class Clock {
        open fun e(): Long = System.currentTimeMillis()
    }

    class Limits(@JvmField val d: Long)

    fun a(): SQLiteDatabase = database

    /** Adds count to the dropped counter of (transportName, reason), creating the row if needed. */
    fun h(count: Int, reason: LogEventDropped.Reason, transportName: String?) {
        // No transaction is opened here, unlike the library store's recordLogEventDropped, which
        // does its lookup and write inside inTransaction.
        val args = arrayOf<Any?>(count.toLong(), transportName ?: "", reason.number)
        database.execSQL(
            "UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?",
            args
        )
        database.execSQL(
            "INSERT INTO log_event_dropped (log_source, reason, events_dropped_count) SELECT ?, ?, ? WHERE changes() = 0",
            arrayOf<Any?>(transportName ?: "", reason.number, count.toLong())
        )
    }

    companion object {
        /** Runs callback on the cursor and always closes it. */
        @JvmStatic
        fun m(cursor: Cursor, callback: FunctionWithThrowable): Any? {
            try {
                return callback.apply(cursor)
            } finally {
                cursor.close()
            }
        }
    }
}
