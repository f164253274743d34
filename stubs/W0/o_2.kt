// Stand-in for an obfuscated view-command interface of merged library code (not the real
// library): the one member the app's CallbackHolder implements.
package W0

import android.view.View

interface o_2 {
    fun d(view: View): Boolean
}
