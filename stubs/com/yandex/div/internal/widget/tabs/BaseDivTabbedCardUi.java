// Stand-in for DivKit's BaseDivTabbedCardUi (not the real library): only the tabs-input type.
package com.yandex.div.internal.widget.tabs;

import java.util.List;

public class BaseDivTabbedCardUi {
    public interface Input {
        List<?> getTabs();
    }
}
