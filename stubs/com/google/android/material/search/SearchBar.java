// Stand-in for Material's SearchBar (not the real library): only the members this code calls,
// the accessibility manager and the touch-exploration listener registered on attach.
package com.google.android.material.search;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.accessibility.AccessibilityManagerCompat;

public class SearchBar extends Toolbar {
    public final AccessibilityManager accessibilityManager;
    /** With touch exploration on, the bar takes focus in touch mode so it can be read out. */
    public final AccessibilityManagerCompat.TouchExplorationStateChangeListener touchExplorationListener = this::setFocusableInTouchMode;

    /**
     * Material's SearchBar registers touchExplorationListener when attached; this stub never
     * registers it.
     */
    public SearchBar(Context context) {
        super(context);
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }
}
