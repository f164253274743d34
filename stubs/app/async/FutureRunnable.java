// Stand-in for a future adapter's worker runnable (not the real library): kind 1 runs the callback
// unless cancellation was flagged first, and passes its result or failure to the completer.
package app.async;

import functions.ResultCallback;
import futures.FutureCompleter;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FutureRunnable implements Runnable {
    public final AtomicBoolean cancelled;
    public final FutureCompleter completer;
    public final ResultCallback callback;
    public final int kind;

    public FutureRunnable(AtomicBoolean cancelled, FutureCompleter completer, ResultCallback callback, int kind) {
        this.cancelled = cancelled;
        this.completer = completer;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (cancelled.get()) {
            completer.setCancelled();
            return;
        }
        try {
            completer.set(callback.call());
        } catch (Throwable throwable) {
            completer.setException(throwable);
        }
    }
}
