/*
 * Runnable that, when run, calls NavigationBarHider.applyVisibility with a fixed reason string;
 * the delay comes from whoever posts it, and the hider stays referenced until it runs.
 */
package app.ui;

import app.dialog.NavigationBarHider;

/**
 * Posted by NavigationBarVisibilityListener after the bars became visible: hides them again.
 */
public final class NavigationBarRunnable implements Runnable {
    public final NavigationBarHider hider;

    public NavigationBarRunnable(NavigationBarHider hider) {
        this.hider = hider;
    }

    @Override
    public void run() {
        hider.applyVisibility("hide after delay");
    }
}
