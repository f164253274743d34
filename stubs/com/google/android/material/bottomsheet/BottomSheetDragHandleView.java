// Stand-in for Material's BottomSheetDragHandleView (not the real library): a plain view whose d()
// is the accessibility "toggle sheet" action; with no bottom sheet attached it handles nothing.
package com.google.android.material.bottomsheet;

import android.content.Context;
import android.view.View;

public class BottomSheetDragHandleView extends View {
    public BottomSheetDragHandleView(Context context) {
        super(context);
    }

    /** Toggles the attached sheet; returns false when no sheet is attached (always here). */
    public boolean d() {
        return false;
    }
}
