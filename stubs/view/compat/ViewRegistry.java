// Stand-in for ViewCompat's view registry (not the real library): views known to the compat layer.
package view.compat;

import android.view.View;

import java.util.WeakHashMap;

public final class ViewRegistry {
    public static final WeakHashMap<View, Object> viewMap = new WeakHashMap<>();
}
