/*
 * Runs a deferred job selected by kind, with two untyped arguments whose meaning depends on the
 * kind. For kind 8 they are cast to the activity and message for ErrorDialog.create. Any other
 * kind is only logged as an error.
 */
package delayed;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.AppLog;
import app.dialog.ErrorDialog;

/**
 * A job posted for later. Kind 8 shows the error dialog again for an activity whose fragment
 * state could not take it at first (first = the activity, second = the error text).
 */
public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public DeferredTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            case 8:
                try {
                    // A wrong argument type throws ClassCastException here, and the catch below
                    // logs it like any other failure.
                    ErrorDialog.create((AppCompatActivity) first, (String) second);
                } catch (Throwable e) {
                    AppLog.traceError("BsvDialogError", "create after postDelayed", e);
                }
                return;
            default:
                AppLog.traceError("DeferredTask", "no job for kind " + kind, null);
        }
    }
}
