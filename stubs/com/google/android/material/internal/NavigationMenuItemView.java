// Stand-in for Material's NavigationMenuItemView (not the real library): a view bound to a menu item.
package com.google.android.material.internal;

import android.content.Context;
import android.widget.FrameLayout;

import app.menu.MenuEntry;

public class NavigationMenuItemView extends FrameLayout {
    public MenuEntry itemData;

    public NavigationMenuItemView(Context context) {
        super(context);
    }

    public MenuEntry getItemData() {
        return itemData;
    }
}
