/*
 * Routes a client's log lines to AppLog under a tag built from the index, and picks the error
 * channel whenever a Throwable comes with the line.
 */
package callbacks;

import app.dialog.AppLog;

/**
 * Log sink handed to a store client; each line goes to AppLog under "Callback" plus the index.
 */
public final class IndexedCallback {
    public final int index;

    public IndexedCallback(int index) {
        this.index = index;
    }

    /**
     * With error 2 and no Throwable, the line goes to AppLog.trace under the tag "Callback2".
     */
    public void log(String text, Throwable error) {
        if (error != null) {
            AppLog.traceError("Callback" + index, text, error);
        } else {
            AppLog.trace("Callback" + index, text);
        }
    }
}
