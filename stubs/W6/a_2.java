// Stand-in for OkHttp's thread factory, not the real library: names each thread, numbering them
// after the first, and sets the daemon flag.
package W6;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class a_2 implements ThreadFactory {
    public final String name;
    public final int start;
    public final boolean daemon;
    private final AtomicInteger count = new AtomicInteger();

    public a_2(String name, int start, boolean daemon) {
        this.name = name;
        this.start = start;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        int index = count.getAndIncrement();
        Thread thread = new Thread(runnable, index == 0 ? name : name + " " + (start + index));
        thread.setDaemon(daemon);
        return thread;
    }
}
