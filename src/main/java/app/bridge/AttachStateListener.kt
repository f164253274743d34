/*
 * Routes one attach-state callback to one of several targets, chosen by the integer kind, and
 * casts target to that kind's type, so a kind paired with the wrong object throws
 * ClassCastException when the callback fires. On attach, kinds 0 to 2 register accessibility
 * touch-exploration listeners, and kind 2 also registers an accessibility-state listener. On
 * detach, those kinds unregister what they added. Kind 3 disposes a compose view's composition.
 * Kind 4 and all higher kinds act only on detach and then unregister this listener.
 */
package app.bridge

import android.view.View
import androidx.compose.ui.platform.AbstractComposeView
import app.accessibility.TouchExplorationListener
import app.compose.TransitionHolder
import app.jobs.ViewCallback
import app.popup.LayoutListenerHolder
import app.popup.LayoutObserverHolder
import app.widget.SearchView
import com.galrarel.airquality.R
import com.google.android.material.search.SearchBar

class AttachStateListener(
    val kind: Int,
    val target: Any?,
) : View.OnAttachStateChangeListener {

    override fun onViewAttachedToWindow(v: View) {
        // Only kinds 0, 1 and 2 do anything on attach, and every other kind ignores it.
        when (kind) {
            0 -> {
                val sb = target as SearchBar
                // Wraps the bar's own touch-exploration listener in a TouchExplorationListener
                // before handing it to the bar's accessibility manager.
                sb.accessibilityManager.addTouchExplorationStateChangeListener(TouchExplorationListener(sb.touchExplorationListener))
            }

            1 -> {
                val sv = target as SearchView
                val tes = sv.accessibilityManager
                // Registers only when the listener and the manager both exist and the view is
                // still attached, so a null manager or listener is skipped silently.
                if (sv.touchExplorationListener != null && tes != null && sv.isAttachedToWindow) {
                    tes.addTouchExplorationStateChangeListener(TouchExplorationListener(sv.touchExplorationListener))
                }
            }

            2 -> {
                val t = target as TransitionHolder
                val am = t.accessibilityManager
                am.addAccessibilityStateChangeListener(t.accessibilityStateListener)
                am.addTouchExplorationStateChangeListener(t.touchExplorationListener)
            }
        }
    }

    override fun onViewDetachedFromWindow(v: View) {
        when (kind) {
            0 -> {
                val sb = target as SearchBar
                sb.accessibilityManager.removeTouchExplorationStateChangeListener(TouchExplorationListener(sb.touchExplorationListener))
            }

            1 -> {
                val sv = target as SearchView
                val tes = sv.touchExplorationListener
                if (tes != null) {
                    sv.accessibilityManager?.removeTouchExplorationStateChangeListener(TouchExplorationListener(tes))
                }
            }

            2 -> {
                val t = target as TransitionHolder
                // Drops the pending runnable before the listeners are removed, so it cannot run
                // after the view has left the window.
                t.handler.removeCallbacks(t.pendingRunnable)
                val am = t.accessibilityManager
                am.removeAccessibilityStateChangeListener(t.accessibilityStateListener)
                am.removeTouchExplorationStateChangeListener(t.touchExplorationListener)
            }

            3 -> {
                val acv = target as AbstractComposeView
                // Dispose the composition unless some ancestor view carries the boolean tag set to true.
                val anySkiaParent = generateSequence(acv.parent) { it.parent }.any { parent ->
                    parent is View &&
                        (parent.getTag(R.id.is_pooling_container_tag) as? Boolean) == true
                }
                // Disposing and then nulling d means a second detach finds nothing left to
                // dispose.
                if (!anySkiaParent) {
                    acv.d?.dispose()
                    acv.d = null
                    acv.requestLayout()
                }
            }

            4 -> {
                // Removes itself before cancelling with a null cause, so this kind fires only
                // once.
                v.removeOnAttachStateChangeListener(this)
                (target as ViewCallback).cancel(null)
            }

            5 -> {
                val h = target as LayoutObserverHolder
                h.treeObserver?.let { obs ->
                    if (!obs.isAlive) h.treeObserver = v.viewTreeObserver
                    h.treeObserver.removeGlobalOnLayoutListener(h.layoutListener)
                }
                // Unregisters itself, so this cleanup runs at most once for this view.
                v.removeOnAttachStateChangeListener(this)
            }

            else -> {
                // Catches kind 6 and any unmatched value, so an unexpected kind casts target to
                // LayoutListenerHolder.
                val h = target as LayoutListenerHolder
                h.treeObserver?.let { obs ->
                    if (!obs.isAlive) h.treeObserver = v.viewTreeObserver
                    h.treeObserver.removeGlobalOnLayoutListener(h.layoutListener)
                }
                v.removeOnAttachStateChangeListener(this)
            }
        }
    }
}
