// Stand-in for an image library's disk write locker (not the real library): per-key write locks
// taken from and returned to a pool; release unlocks and frees a key nobody waits for. The
// work-timeout kind of TimedDiskCache also keeps one as the launcher whose work it stops.
package app.locks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.cache.WriteLock;
import app.pool.LockPool;

public final class LockRegistry {
    public final int kind;
    public final HashMap<String, WriteLock> locks = new HashMap<>();
    public final LockPool pool = new LockPool();
    /** Tokens whose work was stopped after a timeout. */
    public final List<Object> stopped = new ArrayList<>();

    public LockRegistry(int kind) {
        this.kind = kind;
    }

    public void release(String key) {
        WriteLock writeLock;
        synchronized (this) {
            writeLock = locks.get(key);
            if (writeLock == null || writeLock.holders < 1) {
                throw new IllegalStateException("Cannot release a lock that is not held, key: " + key);
            }
            writeLock.holders--;
            if (writeLock.holders == 0) {
                locks.remove(key);
                synchronized (pool.queue) {
                    if (pool.queue.size() < 10) {
                        pool.queue.offer(writeLock);
                    }
                }
            }
        }
        writeLock.lock.unlock();
    }

    public synchronized void stopWork(Object token) {
        stopped.add(token);
    }
}
