/*
 * Acts on the view by kind when run. Kind 1 clears the view's background tint list, and any other
 * kind only requests a redraw.
 */
package view.compat;

import android.view.View;

/**
 * Posted after a short press tint: kind 1 takes the background tint off the view again.
 */
public final class RunnableAnim implements Runnable {
    public final View view;
    public final int kind;

    public RunnableAnim(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                // Passing null removes the tint, so the background draws as it would without one.
                view.setBackgroundTintList(null);
                return;
            default:
                // Any kind other than 1 only redraws the view.
                view.invalidate();
        }
    }
}
