// Stand-in for the work library's executor-to-future step (not the real library): runs the block on
// the executor's thread and completes the future with its value or its error, unless the future
// was cancelled first.
package app.work;

import functions.ResultCallback;
import futures.FutureCompleter;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ResolveTask implements Runnable {
    public final AtomicBoolean cancelled;
    public final FutureCompleter completer;
    public final ResultCallback block;

    public ResolveTask(AtomicBoolean cancelled, FutureCompleter completer, ResultCallback block) {
        this.cancelled = cancelled;
        this.completer = completer;
        this.block = block;
    }

    @Override
    public void run() {
        if (cancelled.get()) {
            return;
        }
        try {
            completer.set(block.call());
        } catch (Throwable t) {
            completer.setException(t);
        }
    }
}
