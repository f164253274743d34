// Stand-in for CoordinatorLayout's layout params (not the real library): holds the child's
// insets behavior.
package coordinator;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.WindowInsetsCompat;

public class BehaviorLayoutParams extends ViewGroup.MarginLayoutParams {
    public Behavior behavior;

    public BehaviorLayoutParams(int width, int height) {
        super(width, height);
    }

    public interface Behavior {
        WindowInsetsCompat onApplyWindowInsets(View parent, View child, WindowInsetsCompat insets);
    }
}
