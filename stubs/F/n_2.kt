// Stand-in for an obfuscated shared observer registry of merged library code (not the real
// library): b is the lock, g the current (copy-on-write) observer list.
package F

object n_2 {
    @JvmField val b = Any()
    @JvmField var g: Any? = emptyList<Any?>()
}
