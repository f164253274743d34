// Stand-in for a popup helper of a UI library (not the real library): only the members this code
// calls, the tree observer a global-layout listener was added to, and that listener.
package app.popup;

import android.view.View;
import android.view.ViewTreeObserver;

public final class LayoutObserverHolder {
    public ViewTreeObserver treeObserver;
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public LayoutObserverHolder(View anchor, ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
        this.treeObserver = anchor.getViewTreeObserver();
        this.treeObserver.addOnGlobalLayoutListener(layoutListener);
    }
}
