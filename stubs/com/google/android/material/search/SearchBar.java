// Stand-in for Material's SearchBar (not the real library): only the members this code calls,
// the accessibility manager (l0) and the touch-exploration listener (m0) registered on attach.
package com.google.android.material.search;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.accessibility.AccessibilityManagerCompat;

public class SearchBar extends Toolbar {
    public final AccessibilityManager l0;
    /** With touch exploration on, the bar takes focus in touch mode so it can be read out. */
    public final AccessibilityManagerCompat.TouchExplorationStateChangeListener m0 = this::setFocusableInTouchMode;

    public SearchBar(Context context) {
        super(context);
        l0 = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }
}
