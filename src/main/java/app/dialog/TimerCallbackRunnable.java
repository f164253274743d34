/*
 * Runs the action callback stored in the cache field of the owner's target, using the owner's
 * cancelled flag as a guard so a callback already in progress is skipped; each branch sets the
 * flag, invokes the callback if present, logs any failure, then clears the flag.
 */
package app.dialog;

public final class TimerCallbackRunnable implements Runnable {

    /**
     * Mode 0 and every other value take identical paths through run.
     */
    public final int mode;
    public final RefreshTimerTask owner;

    public TimerCallbackRunnable(RefreshTimerTask owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                RefreshTimerTask timer = owner;
                TimedDiskCache originalTimer = timer.target;
                // The flag keeps the callback from running re-entrantly
                if (!timer.cancelled) {
                    timer.cancelled = true;
                    try {
                        // A cache value that is not an ActionCallback throws ClassCastException
                        // here, which the catch below logs.
                        final ActionCallback callback = (ActionCallback) originalTimer.cache;
                        if (callback != null) {
                            callback.onAction();
                        }
                    } catch (Throwable ignored) {
                        AppLog.traceError("BsvTimer", "onTimer", ignored);
                    }
                    timer.cancelled = false;
                }
                return;

            default:
                timer = owner;
                originalTimer = timer.target;
                if (!timer.cancelled) {
                    timer.cancelled = true;
                    try {
                        final ActionCallback callback = (ActionCallback) originalTimer.cache;
                        if (callback != null) {
                            callback.onAction();
                        }
                    } catch (Throwable ignored) {
                        AppLog.traceError("BsvTimer", "onTimer", ignored);
                    }
                    timer.cancelled = false;
                }
        }
    }
}
