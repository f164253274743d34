/*
 * Hides the status bar, the navigation bar or both by setting system UI visibility flags on a
 * decor view that is kept in a static field, so every instance acts on the view attached last.
 * attach stores the view and applies the flags, and it installs a NavigationBarVisibilityListener
 * once per instance; that listener can post navigationBarRunnable when the system shows the bars
 * again. Nothing happens unless enabled is set before attach is called. describe builds the state
 * text for every log line and caches whether the device has hardware back and home keys.
 */
package app.dialog;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;

import app.ui.NavigationBarRunnable;

// navigation bar
public final class NavigationBarHider {
    public static int lastId;
    /**
     * -1 means not yet computed; describe then sets it to 0, 1, 10 or 11.
     */
    public static int virtualNavBarState = -1;
    public static View decorView;
    public boolean listening;
    public int index;
    public NavigationBarRunnable navigationBarRunnable;
    public boolean hideNavigationBar;
    public boolean hideStatusBar;
    public boolean enabled;    

    public final void attach(final View theDecorView) {
        if (theDecorView == null || !enabled) return;
        try {            
            decorView = theDecorView;
            applyVisibility("applyNavigationBar");
            // The listening flag stops repeated attach calls from registering the listener again,
            // and no listener is set when neither bar is hidden.
            if (!listening && (hideNavigationBar || hideStatusBar)) {
                listening = true;
                log("set listener");
                theDecorView.setOnSystemUiVisibilityChangeListener(new NavigationBarVisibilityListener(this));   
            }
            else
                log("skip set listener");
        } catch (Throwable ex) {
            AppLog.traceError("BsvNavigationBar", describe("applyNavigationBar"), ex);
        }
    }
        
    public final void applyVisibility(String action)
    {                            
        try {
            final View theDecorView = decorView;
            if (theDecorView == null || !enabled) return;
            // With neither flag set the value stays 0, which clears every flag and shows both
            // bars.
            int visibility = hideStatusBar ?
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN : 0;
            if (hideNavigationBar)
                visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            // When both bars are hidden, the layout-stable and layout-hide-navigation flags are
            // added too, so content is laid out behind the navigation bar with stable insets.
            if (hideNavigationBar && hideStatusBar)
                visibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE 
                                   | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            log("setVisibility to " + visibility + " " + action + " statusBar=" + hideStatusBar + " navBar=" + hideNavigationBar);
            theDecorView.setSystemUiVisibility(visibility);
        } catch (Throwable ex) {
            AppLog.traceError("BsvNavigationBar", describe("setNavigationBarVisibility " + action), ex);
        }
    }
    
    public final String describe(String text) {
        StringBuilder builder = new StringBuilder("NavigationBar# mEnabled=true index=").append(index)
                .append(" ").append(text == null ? "" : text)
                .append(" VirtualNavigationBar= ");
        if (virtualNavBarState == -1) {
            // 1 for a hardware back key, 10 for a hardware home key
            int back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK) ? 1 : 0;
            int home = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME) ? 10 : 0;
            virtualNavBarState = back + home;
            AppLog.trace("BsvNavigationBar", "VirtualNavigationBar= " + virtualNavBarState + " back=" + back + " home=" + home);
        }
        // Appends true unless both hardware keys exist (state 11), and this value is logged as
        // VirtualNavigationBar.
        return builder.append(virtualNavBarState != 11)
                .append(" mHideNavigationBar=").append(hideNavigationBar)
                .append(" mHideStatusBar=").append(hideStatusBar)
                .append(" mDecorView=")
                .append(decorView == null ? "null" : "not null Init=" + enabled + " mVirtualNavigationBar=" + virtualNavBarState)
                .toString();
    }
    
    public final void log(String text) {
        AppLog.trace("BsvNavigationBar", describe(text));
    }
}
