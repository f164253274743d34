// Stand-in for Material's NavigationMenuPresenter (not the real library): its menu, its adapter and
// the count of view updates it was asked for.
package app.navigation;

import app.menu.MenuActions;

public final class NavMenuPresenter {
    public MenuActions menu;
    public NavMenuAdapter menuAdapter;
    public int updateCount;

    public NavMenuPresenter(MenuActions menu, NavMenuAdapter menuAdapter) {
        this.menu = menu;
        this.menuAdapter = menuAdapter;
    }

    public void updateMenuView(boolean cleared) {
        if (menuAdapter != null && !menuAdapter.updateSuspended) {
            // The call is only counted here; Material's presenter refreshes the adapter's items
            // instead.
            updateCount++;
        }
    }
}
