// Stand-in for an obfuscated window-insets tracker of merged library code (not the real library):
// b is the list of entries, c and d the last visible and ignoring-visibility insets seen.
package Y0

import androidx.core.graphics.Insets

class d_2 {
    @JvmField val b: MutableList<Any?> = ArrayList()
    @JvmField var c: Insets? = null
    @JvmField var d: Insets? = null
}
