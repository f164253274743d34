// Stand-in for Compose UI's accessibility delegate of its host view (not the real library): only
// the members this code calls, the manager, its two listeners, the handler and the pending check.
package app.compose;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

public final class TransitionHolder {
    public final AccessibilityManager accessibilityManager;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean accessibilityEnabled;
    public boolean touchExplorationEnabled;
    public final AccessibilityManager.AccessibilityStateChangeListener accessibilityStateListener = enabled -> accessibilityEnabled = enabled;
    public final AccessibilityManager.TouchExplorationStateChangeListener touchExplorationListener = enabled -> touchExplorationEnabled = enabled;
    /** Re-reads both states; posted while attached and dropped on detach. */
    public final Runnable pendingRunnable;

    public TransitionHolder(View view) {
        accessibilityManager = (AccessibilityManager) view.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        pendingRunnable = () -> {
            accessibilityEnabled = accessibilityManager.isEnabled();
            touchExplorationEnabled = accessibilityManager.isTouchExplorationEnabled();
        };
    }
}
