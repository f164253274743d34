/*
 * Handles a tap with one of several behaviours picked by an integer code fixed at construction. It
 * casts the stored target, and for codes 4 and above the tapped view, to the type that branch
 * expects. Codes 0 and 1 flip a display flag on a row's data and redraw the row. Code 3 forwards
 * an alert button's message, and code 4 and the default run a navigation menu item action.
 */
package app.airquality;

import app.alert.AlertButtonController;
import app.menu.MenuEntry;
import app.navigation.NavMenuPresenter;

import android.os.Message;
import android.view.View;

import com.google.android.material.datepicker.k_2;
import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.navigation.NavigationBarMenuView;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Must match the type the chosen branch casts to, otherwise the click ends in a
     * ClassCastException.
     */
    public final Object target;

    public ActionClickListener(int actionId, Object target) {
        this.action = actionId;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                AirItemViewHolder vh = (AirItemViewHolder) target;
                StationBase item = vh.item;
                if (item != null) {
                    if (view != null) view.getContext();
                    // status cycles 0, 1, 0. Any value above 1 wraps to 0.
                    item.status++;
                    if (item.status > 1) item.status = 0;
                    vh.reset();
                }
                break;

            case 1:
                AirDaysViewHolder dvh = (AirDaysViewHolder) target;
                AirDay day = dvh.airDay;
                if (day != null) {
                    if (view != null) view.getContext();
                    day.displayMode++;
                    // This wraps the same way as status. A new AirDay starts at 1, so the first
                    // tap gives 0, which is the short-description layout in AirDaysViewHolder.
                    if (day.displayMode > 1) day.displayMode = 0;
                    dvh.reset();
                }
                break;

            case 2:
                k_2 picker = (k_2) target;
                int i = picker.p;
                // When p is 2 it calls s(1), and when p is 1 it calls s(2); any other value leaves
                // the target untouched.
                if (i == 2) {
                    picker.s(1);
                } else if (i == 1) {
                    picker.s(2);
                }
                break;

            case 3:
                AlertButtonController navPane = (AlertButtonController) target;
                Message pendingMsg = null;
                if (view == navPane.button && navPane.buttonMessage != null) {
                    // The message is copied rather than sent, so the stored button message is
                    // still there for later clicks.
                    pendingMsg = Message.obtain(navPane.buttonMessage);
                }
                if (pendingMsg != null) pendingMsg.sendToTarget();

                // Posted on every click, after the optional button message, with what set to 1 and
                // the dialog as its object.
                navPane.handler.obtainMessage(1, navPane.dialog).sendToTarget();
                break;

            case 4:
                NavigationMenuItemView itemView = (NavigationMenuItemView) view;
                NavMenuPresenter nav = (NavMenuPresenter) target;
                boolean shouldClose = true;

                // Adapter updates are suspended only while the item action runs, and are resumed
                // afterwards whatever the result.
                if (nav.menuAdapter != null) nav.menuAdapter.updateSuspended = true;
                MenuEntry navMenuItem = itemView.getItemData();
                boolean result = nav.menu.performItemAction(navMenuItem, nav, 0);
                // Only a checkable item whose action succeeded becomes checked and triggers a menu
                // view update. A null item, an uncheckable one or a failed action leaves the
                // selection as it was.
                if (navMenuItem == null || !navMenuItem.isCheckable() || !result) shouldClose = false;
                else nav.menuAdapter.setCheckedItem(navMenuItem);

                if (nav.menuAdapter != null) nav.menuAdapter.updateSuspended = false;
                if (shouldClose) nav.updateMenuView(false);
                break;

            default:
                NavigationBarItemView barItemView = (NavigationBarItemView) view;
                MenuEntry barMenuItem = barItemView.getItemData();
                NavigationBarMenuView barView = (NavigationBarMenuView) target;
                // When the action is not handled, the tapped item is checked directly.
                if (!barView.F.performItemAction(barMenuItem, barView.E, 0)) {
                    barMenuItem.setChecked(true);
                }
                break;
        }
    }
}
