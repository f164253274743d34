// Stand-in for a coroutine dispatcher holder (not the real library): a background executor.
package runtime;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class DispatcherHolder {
    public static final Executor dispatcher = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "DispatcherHolder");
        thread.setDaemon(true);
        return thread;
    });
}
