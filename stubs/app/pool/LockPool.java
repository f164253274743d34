// Stand-in for a disk cache's pool of spare write locks (a library internal, not the real class):
// only the member TimedDiskCache calls, the queue it takes spare locks from under its monitor.
package app.pool;

import java.util.ArrayDeque;

public final class LockPool {
    public final ArrayDeque<Object> queue = new ArrayDeque<>();
}
