// Stand-in for a future adapter's Completer (not the real library): sets the result future, and
// cancellation completes when the result is cancelled.
package futures;

public final class FutureCompleter {
    public final CancellableFuture future = new CancellableFuture();
    public CancellableFuture cancellation = new CancellableFuture();

    public boolean set(Object value) {
        return future.set(value);
    }

    public boolean setException(Throwable throwable) {
        return future.setException(throwable);
    }

    public boolean setCancelled() {
        boolean changed = future.cancel();
        if (changed && cancellation != null) {
            cancellation.set(null);
        }
        return changed;
    }
}
