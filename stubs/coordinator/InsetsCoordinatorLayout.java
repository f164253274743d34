// Stand-in for CoordinatorLayout's inset fields (not the real library): the last insets and
// whether the status-bar background is drawn, open to the insets listener.
package coordinator;

import android.content.Context;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.WindowInsetsCompat;

/**
 * Both fields belong to this subclass alone, not to the private fields CoordinatorLayout keeps for
 * its own insets and status-bar background, so setting them does not change what the base class
 * draws.
 */
public class InsetsCoordinatorLayout extends CoordinatorLayout {
    public WindowInsetsCompat lastInsets;
    public boolean drawStatusBarBackground;

    public InsetsCoordinatorLayout(Context context) {
        super(context);
    }
}
