// Stand-in for Material's SearchView (not the real library): only the members this code calls,
// its accessibility manager and touch-exploration listener.
package app.widget;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;

import androidx.core.view.accessibility.AccessibilityManagerCompat;

public class SearchView extends FrameLayout {
    public final AccessibilityManager accessibilityManager;
    /** With touch exploration on, the view takes focus in touch mode so it can be read out. */
    public final AccessibilityManagerCompat.TouchExplorationStateChangeListener touchExplorationListener = this::setFocusableInTouchMode;

    public SearchView(Context context) {
        super(context);
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }
}
