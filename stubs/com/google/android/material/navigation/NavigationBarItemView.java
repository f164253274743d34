// Stand-in for Material's NavigationBarItemView (not the real library): a view bound to a menu item.
package com.google.android.material.navigation;

import android.content.Context;
import android.widget.FrameLayout;

import app.menu.MenuEntry;

public class NavigationBarItemView extends FrameLayout {
    public MenuEntry itemData;

    public NavigationBarItemView(Context context) {
        super(context);
    }

    public MenuEntry getItemData() {
        return itemData;
    }
}
