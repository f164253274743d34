// Stand-in for appcompat's MenuItemImpl (not the real library): a menu item with a check state and
// an action run when the item is invoked.
package app.menu;

public final class MenuEntry {
    public final int itemId;
    public boolean checkable;
    public boolean checked;
    public boolean enabled = true;
    public Runnable action;

    public MenuEntry(int itemId) {
        this.itemId = itemId;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public MenuEntry setChecked(boolean checked) {
        // The call is ignored here unless the item is checkable; appcompat's MenuItemImpl sets the
        // state regardless.
        if (checkable) {
            this.checked = checked;
        }
        return this;
    }

    /**
     * Runs the action. True when there was one to run.
     */
    public boolean invoke() {
        if (action == null) {
            return false;
        }
        action.run();
        return true;
    }
}
