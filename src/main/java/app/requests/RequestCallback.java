/*
 * Wraps another CompletionListener: every completion is logged with kind, outcome and owner, then
 * passed to next with the same message and flag. kind and owner only feed the log line, and a null
 * next makes this a log-only listener.
 */
package app.requests;

import app.dialog.AppLog;
import app.dialog.CompletionListener;

/**
 * Completion of a server request made for owner. Kind 5 is the station search of SearchDialog:
 * the outcome is handed on unchanged to the dialog's result listener.
 */
public final class RequestCallback implements CompletionListener {
    public final int kind;
    public final Object owner;
    public final CompletionListener next;

    public RequestCallback(int kind, Object owner, CompletionListener next) {
        this.kind = kind;
        this.owner = owner;
        this.next = next;
    }

    @Override
    public void onComplete(String msg, boolean success) {
        AppLog.trace("AirStations", "search complete kind=" + kind + " success=" + success + " owner=" + owner);
        if (next != null) {
            next.onComplete(msg, success);
        }
    }
}
