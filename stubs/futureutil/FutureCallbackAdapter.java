// Stand-in for a cancellation listener (not the real library): kind 0 raises the shared flag.
package futureutil;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FutureCallbackAdapter implements Runnable {
    public final AtomicBoolean flag;
    public final int kind;

    public FutureCallbackAdapter(AtomicBoolean flag, int kind) {
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public void run() {
        flag.set(true);
    }
}
