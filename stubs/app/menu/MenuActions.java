// Stand-in for appcompat's MenuBuilder (not the real library): performs a menu item's action.
package app.menu;

public final class MenuActions {
    /**
     * False for a missing or disabled item; otherwise whether the item had an action to run.
     */
    public boolean performItemAction(MenuEntry item, Object presenter, int flags) {
        // Presenter and flags are ignored here; appcompat's MenuBuilder uses them, and may close
        // the menu.
        if (item == null || !item.isEnabled()) {
            return false;
        }
        return item.invoke();
    }
}
