// Stand-in for AndroidX core's package-private TouchExplorationStateChangeListenerWrapper (not the
// real class): adapts a compat listener to the platform one; equal when the wrapped listener is
// the same, so a new wrapper removes the one added earlier.
package app.accessibility;

import android.view.accessibility.AccessibilityManager;

import androidx.core.view.accessibility.AccessibilityManagerCompat;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final AccessibilityManagerCompat.TouchExplorationStateChangeListener listener;

    public TouchExplorationListener(AccessibilityManagerCompat.TouchExplorationStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTouchExplorationStateChanged(boolean enabled) {
        listener.onTouchExplorationStateChanged(enabled);
    }

    @Override
    public int hashCode() {
        return listener.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof TouchExplorationListener && listener.equals(((TouchExplorationListener) o).listener));
    }
}
