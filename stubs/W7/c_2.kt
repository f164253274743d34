// Stand-in for an obfuscated view-factory interface of merged ads-mediation code (not the real
// library): the one member the app's CallbackHolder implements.
package W7

import android.content.Context
import android.view.View

interface c_2 {
    fun a(context: Context): View
}
