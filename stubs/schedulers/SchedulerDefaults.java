// Stand-in for reactive scheduler defaults (not the real library): the I/O scheduler is a
// background executor.
package schedulers;

import java.util.concurrent.Executor;

import runtime.DispatcherHolder;

public final class SchedulerDefaults {
    public static final Object holder = new Object();

    public static Executor scheduler() {
        return DispatcherHolder.dispatcher;
    }
}
