package app.pool

import androidx.core.util.Pools.Pool

/**
 * Simple non-thread safe pool of objects. Caution must be taken when using this class as it is
 * not thread-safe.
 *
 * @param T The pooled type.
 */
open class SimplePool<T : Any>(maxPoolSize: Int) : Pool<T> {
    init {
        require(maxPoolSize > 0) { "The max pool size must be > 0" }
    }

    @JvmField
    val pool: Array<Any?> = arrayOfNulls(maxPoolSize)

    @JvmField
    var size: Int = 0

    /**
     * Pops from the top, so the most recently released instance is handed out first; returns null
     * when empty.
     */
    override fun acquire(): T? {
        if (size > 0) {
            val lastPooledIndex = size - 1
            val instance = pool[lastPooledIndex] as T

            pool[lastPooledIndex] = null
            size--
            return instance
        }
        return null
    }

    override fun release(instance: T): Boolean {
        var alreadyInTheBag = false
        for (index in 0..<size) {
            if ((pool[index] === instance)) {
                alreadyInTheBag = true
                break
            }
        }

        // Releasing an instance already pooled, compared by identity, throws; a full pool returns
        // false and keeps nothing.
        check(!alreadyInTheBag) { "Already in the pool!" }

        if (size < pool.size) {
            pool[size] = instance
            size++
            return true
        }
        return false
    }
}
