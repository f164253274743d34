// Stand-in for DivKit's DivPagerView (not the real library): only the items-updated callback type.
package com.yandex.div.core.view2.divs.widgets;

public class DivPagerView {
    public interface OnItemsUpdatedCallback {
        void k();
    }
}
