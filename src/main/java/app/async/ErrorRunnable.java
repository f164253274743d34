/*
 * Wraps a ResultCallback as a Runnable for a Handler or Executor; run does not read kind, always
 * invokes call and drops its return value.
 */
package app.async;

import functions.ResultCallback;

/**
 * Runs a posted listener call on the main thread. A failing call is logged, not thrown, so one
 * listener cannot stop the others.
 */
public final class ErrorRunnable implements Runnable {
    public final int kind;
    public final ResultCallback callback;

    public ErrorRunnable(int kind, ResultCallback callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Throwable is caught, so errors as well as exceptions are logged instead of ending the
        // thread's loop.
        try {
            callback.call();
        } catch (Throwable e) {
            app.dialog.AppLog.traceError("LazyLogger", "listener", e);
        }
    }
}
