/*
 * Serves as one of four objects, picked by constructor, that share five untyped fields. Kind 0 is
 * a repeating daemon Timer tied to a view or activity. Kind 1 posts a delayed Runnable per token
 * to a Handler and keeps them in a map so cancel can remove them. Kind 2 only stores the
 * ads-related arguments. Kind 3 is a disk cache that turns keys into hashes, serializes puts per
 * hash through a lock registry and opens a DiskJournal lazily on first use. Each method reads the
 * fields in the layout of the kind it serves.
 */
package app.dialog

import android.os.Handler
import android.util.Log
import android.view.View
import app.ads.AdsContext
import app.cache.DiskStore
import app.cache.WriteLock
import app.disk.DiskJournal
import app.load.CacheKey
import app.load.DataEncoder
import app.load.EncodeOptions
import app.locks.LockRegistry
import app.pool.LockPool
import app.scheduling.ContentPair
import app.support.KeyHasher
import app.tasks.FileDeleteTask
import app.text.TextFormat
import app.tokens.WorkToken
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.internal.ads.XB
import com.google.android.gms.internal.ads.pb
import com.google.android.gms.internal.ads.xb
import java.io.File
import java.io.IOException
import java.util.LinkedHashMap
import java.util.Timer
import java.util.concurrent.TimeUnit

class TimedDiskCache : DiskStore {

    /**
     * Timer period in milliseconds for kind 0, post delay for kind 1, and the second argument to
     * DiskJournal.open for kind 3.
     */
    @JvmField var duration: Long = 0
    /**
     * Holds the running Timer, or null when stopped, for kind 0; the ContentPair for kind 1; the
     * AdsContext for kind 2; the KeyHasher for kind 3.
     */
    @JvmField var slot: Any? = null
    /**
     * Holds the activity for kind 0, the LockRegistry for kind 1, the list for kind 2 and the
     * cache directory for kind 3.
     */
    @JvmField var directory: Any? = null
    /**
     * Holds the view for kind 0, the monitor that guards the token map for kind 1 and the
     * LockRegistry for kind 3.
     */
    @JvmField var locks: Any? = null
    /**
     * Holds the listener for kind 0, the token-to-Runnable map for kind 1 and the lazily opened
     * DiskJournal for kind 3.
     */
    @JvmField var cache: Any? = null

    // 0 is a repeating timer, 1 a timeout scheduler, 2 an ads holder, 3 a disk cache
    val kind: Int

    /**
     * Duration stays 0, so startActivityTimer does nothing until startViewTimer has set a positive
     * duration.
     */
    constructor(unused: Boolean) {
        kind = 0
    }
    constructor(slot: AdsContext, directory: ArrayList<*>, duration: Long, locks: xb, cache: pb) {
        kind = 2
        this.slot = slot
        this.directory = directory
        this.duration = duration
        this.locks = locks
        this.cache = cache
    }
    constructor(dir: File) {
        kind = 3
        this.slot = KeyHasher(15)
        this.locks = LockRegistry(17)
        this.directory = dir
        this.duration = 262144000L
    }
    /**
     * Kind 0 with a one-second period for startActivityTimer.
     */
    constructor() {
        kind = 0
        duration = 1000L
    }
    constructor(runnableScheduler: ContentPair, lockPool: LockRegistry) {
        kind = 1
        // Each scheduled token fires 90 minutes (5,400,000 ms) after schedule unless cancel
        // removes it first.
        val ttlMillis = TimeUnit.MINUTES.toMillis(90L)
        slot = runnableScheduler
        this.directory = lockPool
        this.duration = ttlMillis
        this.locks = Any()
        this.cache = LinkedHashMap<Any, Runnable>()
    }

    override fun put(key: CacheKey, writer: XB) {
        val hashed = (slot as KeyHasher).safeKey(key)
        val registry = locks as LockRegistry
        // Looks up or creates the hash's WriteLock under the registry monitor, so concurrent puts
        // for one hash share a lock and wait on it in turn.
        val writeLock: WriteLock = synchronized(registry) {
            @Suppress("UNCHECKED_CAST")
            val held = registry.locks as HashMap<String, WriteLock>
            var entry = held[hashed]
            if (entry == null) {
                val pool = registry.pool as LockPool
                // Reuses a pooled WriteLock when the queue has one and allocates a new one only
                // when it is empty.
                entry = synchronized(pool.queue) {
                    pool.queue.poll() as WriteLock?
                }
                if (entry == null) {
                    entry = WriteLock()
                }
                held[hashed] = entry
            }
            entry.holders++
            entry
        }
        // All code after this lock runs inside the try, so the finally releases the hash on every
        // exit, the early returns included.
        writeLock.lock.lock()
        try {
            if (Log.isLoggable("DiskLruCacheWrapper", Log.VERBOSE)) {
                Log.v("DiskLruCacheWrapper", "Put: Obtained: $hashed for for Key: $key")
            }
            val editor = try {
                val diskCache = getDiskCache()
                // An existing entry wins, so a repeated put for the same key leaves the stored
                // file unchanged.
                if (diskCache.get(hashed) != null) {
                    return
                }
                val opened = diskCache.edit(hashed)
                    ?: throw IllegalStateException("Had two simultaneous puts for: $hashed")
                try {
                    val file = opened.file()
                    // A true result from the encoder commits the edit; false skips the commit and
                    // ends in the abort below.
                    if ((writer.d as DataEncoder).encode(writer.b, file, writer.c as EncodeOptions)) {
                        DiskJournal.completeEdit(opened.owner as DiskJournal, opened, true)
                        opened.committed = true
                    }
                } catch (e: Throwable) {
                    if (!opened.committed) {
                        try {
                            opened.abort()
                        } catch (ignored: IOException) {
                        }
                    }
                    // Rethrowing an IOException here reaches the outer catch, which logs it and
                    // returns.
                    throw e
                }
                if (opened.committed) {
                    return
                }
                opened
            } catch (e: IOException) {
                if (Log.isLoggable("DiskLruCacheWrapper", Log.WARN)) {
                    Log.w("DiskLruCacheWrapper", "Unable to put to disk cache", e)
                }
                return
            }
            // This point is reached only when the encoder returned false, so the uncommitted edit
            // is discarded.
            try {
                editor.abort()
            } catch (ignored: IOException) {
            }
        } finally {
            (locks as LockRegistry).release(hashed)
        }
    }

    override fun get(key: CacheKey): File? {
        val hashed = (slot as KeyHasher).safeKey(key)
        if (Log.isLoggable("DiskLruCacheWrapper", Log.VERBOSE)) {
            Log.v("DiskLruCacheWrapper", "Get: Obtained: $hashed for for Key: $key")
        }
        try {
            val snapshot = getDiskCache().get(hashed)
            if (snapshot != null) {
                // Only the first file of the snapshot is returned; a missing entry or an
                // IOException gives null.
                return (snapshot.values as Array<File>)[0]
            }
        } catch (e: IOException) {
            if (Log.isLoggable("DiskLruCacheWrapper", Log.WARN)) {
                Log.w("DiskLruCacheWrapper", "Unable to get from disk cache", e)
            }
        }

        return null
    }

    fun cancel(token: WorkToken) {
        val entryRunnable: Runnable?
        synchronized(locks!!) {
            @Suppress("UNCHECKED_CAST")
            entryRunnable = (cache as LinkedHashMap<WorkToken, Runnable>).remove(token)
        }
        // The Handler call happens outside the monitor; only the map removal needs it.
        if (entryRunnable != null) {
            ((slot as ContentPair).handler as Handler).removeCallbacks(entryRunnable)
        }
    }

    @Throws(IOException::class)
    @Synchronized
    fun getDiskCache(): DiskJournal {
        // Synchronized, so concurrent first calls open the journal only once.
        if (cache == null) {
            cache = DiskJournal.open(directory as File, duration)
        }
        return cache as DiskJournal
    }

    fun startViewTimer(view: View?, millis: Int, listener: ActionCallback?) {
        duration = millis.toLong()
        // Starts only with a positive period, no running timer and a view. For millis 500,
        // onAction runs at once, then the timer task runs after 500 ms and every 500 ms after
        // that.
        if (duration > 0 && slot == null && view != null) {
            try {
                if (listener != null) {
                    // A null listener keeps whatever listener was stored before.
                    cache = listener
                }
                locks = view
                AppLog.trace("BsvTimer", "timerStart for view: $this")
                val current = cache as ActionCallback?
                current?.onAction()
                val timer = Timer("ActivityTimer_BsvTimer", true)
                slot = timer
                timer.schedule(RefreshTimerTask(this), duration, duration)
            } catch (e: Throwable) {
                AppLog.traceError("BsvTimer", "timerStart", e)
            }
        }
    }

    fun startActivityTimer(activity: AppCompatActivity?, listener: ActionCallback?) {
        // Uses the duration already set, and the null check on slot keeps a second timer from
        // starting while one runs.
        if (duration > 0 && slot == null) {
            try {
                if (listener != null) {
                    cache = listener
                }
                directory = activity
                AppLog.trace("BsvTimer", "timerStart for activity: $this")
                val current = cache as ActionCallback?
                current?.onAction()
                val timer = Timer("ActivityTimer_BsvTimer", true)
                slot = timer
                timer.schedule(RefreshTimerTask(this), duration, duration)
            } catch (e: Throwable) {
                AppLog.traceError("BsvTimer", "timerStart", e)
            }
        }
    }

    fun stopTimer() {
        try {
            if (slot != null) {
                AppLog.trace("BsvTimer", "timerStop $this")
            }
            directory = null
            locks = null
            val t: Timer? = slot as Timer?
            if (t != null) {
                t.cancel()
                // Clearing slot allows a later start call to create a new timer.
                slot = null
            }
        } catch (e: Throwable) {
            slot = null
            AppLog.traceError("BsvTimer", "timerStop", e)
        }
    }

    fun schedule(token: WorkToken) {
        // Stored under the monitor before posting, so cancel can find the Runnable and remove it
        // from the Handler.
        val entryRunnable = FileDeleteTask(12, this, token)
        synchronized(locks!!) {
            @Suppress("UNCHECKED_CAST")
            (cache as LinkedHashMap<WorkToken, Runnable>).put(token, entryRunnable)
        }
        val scheduler = slot as ContentPair
        (scheduler.handler as Handler).postDelayed(entryRunnable, duration)
    }

    override fun toString(): String {
        // Kind 0 prints only whether the timer, handler and listener are set, and prints the
        // activity itself; other kinds use the default form.
        return if (kind == 0) {
            val sb = StringBuilder()
            sb.append("BsvTimer{ Timer=")
            sb.append(if (slot == null) "null" else "not null")
            sb.append(", Duration=")
            sb.append(duration)
            sb.append(", Activity=")
            sb.append(directory ?: "null")
            sb.append(", Handler=")
            sb.append(if (locks == null) "null" else "not null")
            sb.append(", Listener=")
            return TextFormat.finish(sb, if (cache == null) "null" else "not null", '}')
        } else super.toString()
    }
}
