// Stand-in for Material's NavigationBarMenuView (not the real library): F is its menu and E the
// presenter passed along when an item is performed.
package com.google.android.material.navigation;

import app.menu.MenuActions;

public class NavigationBarMenuView {
    public MenuActions F;
    public Object E;

    public NavigationBarMenuView(MenuActions menu, Object presenter) {
        this.F = menu;
        this.E = presenter;
    }
}
