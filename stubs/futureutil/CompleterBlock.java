// Stand-in for a coroutine-to-future bridge (not the real library): runs the block and hands its
// result or failure to the completer.
package futureutil;

import functions.SuspendCallback;
import futures.FutureCompleter;

public final class CompleterBlock implements Runnable {
    public final SuspendCallback block;
    public final FutureCompleter completer;
    public final Object continuation;

    public CompleterBlock(SuspendCallback block, FutureCompleter completer, Object continuation) {
        this.block = block;
        this.completer = completer;
        this.continuation = continuation;
    }

    @Override
    public void run() {
        try {
            completer.set(block.invoke());
        } catch (Throwable throwable) {
            completer.setException(throwable);
        }
    }
}
