// Stand-in for DivKit's PagerIndicatorView (not the real library): a view that redraws itself when
// the pager's items change.
package com.yandex.div.internal.widget.indicator;

import android.content.Context;
import android.view.View;

public class PagerIndicatorView extends View {
    public PagerIndicatorView(Context context) {
        super(context);
    }

    /** Called when the pager's items were updated: the indicator is laid out and drawn again. */
    public static void a(PagerIndicatorView view) {
        view.requestLayout();
        view.invalidate();
    }
}
