// Stand-in for DivKit's TabTitlesLayoutView (not the real library): only its scroll listener type,
// which CallbackDispatcher declares; nothing calls a member of it, so it has none.
package com.yandex.div.internal.widget.tabs;

import android.content.Context;
import android.widget.HorizontalScrollView;

public class TabTitlesLayoutView extends HorizontalScrollView {
    public interface OnScrollChangedListener {
    }

    public TabTitlesLayoutView(Context context) {
        super(context);
    }
}
