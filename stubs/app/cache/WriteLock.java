// Stand-in for an image library's per-key disk write lock (not the real library): the lock and the
// number of threads interested in it.
package app.cache;

import java.util.concurrent.locks.ReentrantLock;

public final class WriteLock {
    public final ReentrantLock lock = new ReentrantLock();
    public int holders;
}
