/*
 * Handles system UI visibility changes for a NavigationBarHider. While the fullscreen flag is
 * still set it only logs; otherwise it posts the hider's navigationBarRunnable on the shared decor
 * view after 2000 milliseconds.
 */
package app.dialog;

import android.view.View;

public final class NavigationBarVisibilityListener implements View.OnSystemUiVisibilityChangeListener
{
    public final NavigationBarHider hider;

    public NavigationBarVisibilityListener(NavigationBarHider hider) {
        this.hider = hider;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        final NavigationBarHider hider = this.hider;       
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0)
        {
            hider.log("Listener fullscreen is ON. visibility=" + visibility);
            return;
        }
        View decorView = NavigationBarHider.decorView;
        if (decorView != null && hider.navigationBarRunnable != null)
        {
            hider.log("Listener postDelayed. visibility=" + visibility);
            // Each change that arrives without the fullscreen flag posts another delayed run, and
            // runs posted earlier are not removed.
            decorView.postDelayed(hider.navigationBarRunnable, 2000);
        }
        else
            hider.log("Listener no postDelayed. visibility=" + visibility + " decorView=" + (decorView == null ? "null" : "not null") + " NavigationBarHider =" + (hider.navigationBarRunnable == null ? "null" : "not null"));
    }
}
