/*
 * Runs an action once, just before the view's next draw, and then unregisters itself. install adds
 * it as both a pre-draw and an attach-state listener. onPreDraw removes both registrations before
 * running the action, and detaching removes them without running it.
 */
package view.compat;

import android.view.View;
import android.view.ViewTreeObserver;

public final class ConfirmClickListener implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
    public final View view;
    public ViewTreeObserver treeObserver;
    public final Runnable action;

    public ConfirmClickListener(View view, Runnable action) {
        this.view = view;
        // Stored because the observer can change; onViewAttachedToWindow replaces it with the
        // current one.
        this.treeObserver = view.getViewTreeObserver();
        this.action = action;
    }

    public static void install(View view, Runnable action) {
        if (view == null) {
            throw new NullPointerException("view == null");
        }
        ConfirmClickListener listener = new ConfirmClickListener(view, action);
        view.getViewTreeObserver().addOnPreDrawListener(listener);
        view.addOnAttachStateChangeListener(listener);
    }

    @Override
    public final boolean onPreDraw() {
        // A dead observer cannot remove listeners, so removal falls back to the view's current
        // observer.
        if (this.treeObserver.isAlive()) {
            this.treeObserver.removeOnPreDrawListener(this);
        } else {
            this.view.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        this.view.removeOnAttachStateChangeListener(this);
        this.action.run();
        // Returning true lets the current draw go ahead.
        return true;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        this.treeObserver = view.getViewTreeObserver();
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        if (this.treeObserver.isAlive()) {
            this.treeObserver.removeOnPreDrawListener(this);
        } else {
            this.view.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        this.view.removeOnAttachStateChangeListener(this);
    }
}
