// Stand-in for DivKit's DivTabsBinder (not the real library): the two tab-list helpers the merged
// code calls, each returning an unmodifiable copy of the given tabs.
package com.yandex.div.core.view2.divs.tabs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DivTabsBinder {
    private DivTabsBinder() {
    }

    public static List<?> a(ArrayList<?> tabs) {
        return Collections.unmodifiableList(new ArrayList<Object>(tabs));
    }

    public static List<?> b(List<?> tabs) {
        return Collections.unmodifiableList(new ArrayList<Object>(tabs));
    }
}
