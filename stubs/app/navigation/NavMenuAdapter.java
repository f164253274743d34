// Stand-in for Material's navigation menu adapter (not the real library): tracks the checked item.
package app.navigation;

import app.menu.MenuEntry;

public final class NavMenuAdapter {
    public boolean updateSuspended;
    public MenuEntry checkedItem;

    public void setCheckedItem(MenuEntry item) {
        if (item == null || checkedItem == item || !item.isCheckable()) {
            return;
        }
        if (checkedItem != null) {
            checkedItem.setChecked(false);
        }
        checkedItem = item;
        item.setChecked(true);
    }
}
