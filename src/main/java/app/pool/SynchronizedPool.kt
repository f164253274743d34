package app.pool

/**
 * Synchronized pool of objects.
 *
 * @param T The pooled type.
 */
class SynchronizedPool<T : Any>(maxPoolSize: Int) : SimplePool<T>(maxPoolSize) {
    @JvmField
    val lock = Any()

    override fun acquire(): T? {
        // Both operations hold the same lock, so acquire and release never interleave.
        synchronized(lock) {
            return super.acquire()
        }
    }

    override fun release(instance: T): Boolean {
        synchronized(lock) {
            return super.release(instance)
        }
    }
}
