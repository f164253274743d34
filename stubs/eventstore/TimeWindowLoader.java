// Stand-in for the event transport's metrics time-window query (not the real library): the window
// runs from the last metrics upload (or now, when none is stored) to now.
package eventstore;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import metrics.MetricsWindow;

public final class TimeWindowLoader implements TransactionFunction {
    public final long now;

    public TimeWindowLoader(long now) {
        this.now = now;
    }

    @Override
    public Object apply(Object input) {
        SQLiteDatabase db = (SQLiteDatabase) input;
        long start = now;
        Cursor cursor = db.rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1", new String[0]);
        try {
            if (cursor.moveToNext()) {
                start = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        return new MetricsWindow(start, now);
    }
}
