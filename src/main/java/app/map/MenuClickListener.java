/*
 * Turns the numeric action codes that MapContextMenuDialog.populateViews assigns into dialog
 * operations. Each listener holds one code and the dialog it belongs to, and onClick dispatches on
 * the code. Paired codes give a label and its icon the same behavior.
 */
package app.map;

import app.dialog.AppLog;
import app.dialog.BsvActivity;
import app.dialog.DialogNav;
import app.dialog.BsvStorage;

import android.content.Context;
import android.view.View;

public final class MenuClickListener implements View.OnClickListener {
    public final int action;
    public final MapContextMenuDialog dialog;

    public MenuClickListener(MapContextMenuDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: {
                // no action for this item
                return;
            }
            // These items only refresh and close the menu.
            case 1:
            case 2:
            case 3: {
                dialog.refresh();
                dialog.dismiss();
                return;
            }
            // Stores the tapped location as "LocationHere"; setCurrentLocation then refreshes and
            // dismisses.
            case 4:
            case 5:
            case 6: {
                dialog.setCurrentLocation(false);
                return;
            }
            // Clears the stored "LocationHere" point.
            case 7:
            case 8:
            case 9: {
                dialog.setCurrentLocation(true);
                return;
            }
            case 10:
            case 14: {
                AppLog.sendTechnicalReport(dialog.getActivity(), "From context menu", null);
                return;
            }

            case 11:
            case 15: {
                dialog.openSettings();
                return;
            }
            // Opens the storage screen class returned by BsvStorage for this context.
            case 12:
            case 16: {
                Context context = dialog.getContext();
                BsvActivity.startActivityInternal(context, BsvStorage.getInstance(context).getStorageClass(), null, null, null, 0, null, 0);
                return;
            }
            case 13:
            case 17: {
                DialogNav.openForum(dialog.getContext());
                return;
            }
            // Covers code 18 (menuCancel) and any code not listed above.
            default: {
                dialog.dismiss();
            }
        }
    }
}
