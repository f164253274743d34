/*
 * Routes a compound button's checked-state change to a handler chosen by the type fixed at
 * construction, which also fixes what target is cast to: type 0 pins through a SearchDialogMenu,
 * type 1 passes the event to SwitchView.b, and any other type updates a Chip's selection group.
 */
package app.dialog;

import android.widget.CompoundButton;

import app.binding.ChipBinding;
import app.chips.ChipSelection;
import app.widgets.SwitchCallback;
import com.google.android.material.chip.Chip;
import com.yandex.div.internal.widget.SwitchView;

public final class CheckListener implements CompoundButton.OnCheckedChangeListener {

    public final int type;
    public final Object target;

    public CheckListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (type) {
            case 0: {
                SearchDialogMenu menu = (SearchDialogMenu) target;
                // When canShowBanner is true the change is ignored and the menu stays open.
                if (!menu.canShowBanner()) {
                    menu.searchHelper = SearchDialog.instance;
                    if (menu.searchHelper != null) {
                        menu.searchHelper.setPinned(menu.searchState);
                    } else {
                        AppLog.traceError(AppLog.identify(menu, "BsvSearchDialogMenu"), "onCreate pinSwitch: mBsvSearchDialog == null", null);
                    }
                    menu.dismiss();
                }
            } break;
            case 1: {
                SwitchView.b((SwitchCallback) target, buttonView, isChecked);
            } break;
            default: {
                Chip c = (Chip) target;
                if (c.k != null) {
                    ChipSelection selection = (ChipSelection) ((ChipBinding) c.k).owner;
                    // onSelectionChanged fires only when check or uncheck reports a change;
                    // uncheck also receives selectionRequired.
                    if (isChecked ? selection.check(c) : selection.uncheck(c, selection.selectionRequired)) {
                        selection.onSelectionChanged();
                    }
                }
                // Forwarded even when c.k is null.
                if (c.j != null) {
                    c.j.onCheckedChanged(buttonView, isChecked);
                }
            } break;
        }
    }
}
