/*
 * Handles taps on the search dialog's item menu: the type given at construction selects the action
 * applied to the menu's searchState through the current SearchDialog.instance. Types 0 and 1
 * refresh with isAll true, 2 and 3 delete, 4 and 5 move with direction -1, 6 and 7 move with
 * direction 1, and 8 and any other value refresh the single item. Every branch first checks
 * canShowBanner; when it is true nothing happens and the menu stays open. Otherwise the menu is
 * dismissed whether or not the action could run.
 */
package app.dialog;

import android.view.View;

public final class ClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; values outside 0 to 8 fall to the default branch.
     */
    public final int type;
    /**
     * The menu whose searchState names the item acted on; it is also dismissed after each action.
     */
    public final SearchDialogMenu target;

    public ClickListener(SearchDialogMenu target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0: {
                if (!target.canShowBanner()) {
                    // searchHelper is reloaded from the static SearchDialog.instance on every
                    // click, so the action goes to the most recently constructed dialog rather
                    // than one captured when the menu was built.
                    target.searchHelper = SearchDialog.instance;
                    if (target.searchHelper != null) {
                        // isAll true makes refreshItem use position 0 instead of looking up the
                        // holder's position; the third argument false keeps it from returning
                        // early as a test.
                        target.searchHelper.refreshItem(target.searchState,true,false);
                    } else {
                        // A missing dialog is only logged; the menu is still dismissed below.
                        AppLog.traceError(AppLog.identify(target, "BsvSearchDialogMenu"), "onCreate refreshAllText: mBsvSearchDialog == null", null);
                    }
                    target.dismiss();
                }
                break;
            }
            case 1: {
                if (!target.canShowBanner()) {
                    target.searchHelper = SearchDialog.instance;
                    if (target.searchHelper != null) {
                        target.searchHelper.refreshItem(target.searchState,true,false);
                    } else {
                        AppLog.traceError(AppLog.identify(target, "BsvSearchDialogMenu"), "onCreate refreshAllImage: mBsvSearchDialog == null", null);
                    }
                    target.dismiss();
                }
                break;
            }
            case 2: {
                if (!target.canShowBanner()) {
                    target.searchHelper = SearchDialog.instance;
                    if (target.searchHelper != null) {
                        // deleteItem removes the row from the adapter only after the recent list's
                        // isAvailable check passes for the mapped index.
                        target.searchHelper.deleteItem(target.searchState);
                    } else {
                        AppLog.traceError(AppLog.identify(target, "BsvSearchDialogMenu"), "onCreate removeText: mBsvSearchDialog == null", null);
                    }
                    target.dismiss();
                }
                break;
            }
            case 3: {
                if (!target.canShowBanner()) {
                    target.searchHelper = SearchDialog.instance;
                    if (target.searchHelper != null) {
                        target.searchHelper.deleteItem(target.searchState);
                    } else {
                        AppLog.traceError(AppLog.identify(target, "BsvSearchDialogMenu"), "onCreate removeImage: mBsvSearchDialog == null", null);
                    }
                    target.dismiss();
                }
                break;
            }
            case 4: {
                if (!target.canShowBanner()) {
                    target.searchHelper = SearchDialog.instance;
                    if (target.searchHelper != null) {
                        // Direction -1 is passed to the recent list's find; false means the move
                        // is applied to the adapter, not just tested.
                        target.searchHelper.moveItemAndRefresh(target.searchState, -1, false);
                    } else {
                        AppLog.traceError(AppLog.identify(target, "BsvSearchDialogMenu"), "onCreate moveUpImage: mBsvSearchDialog == null", null);
                    }
                    target.dismiss();
                }
                break;
            }
            case 5: {
                if (!target.canShowBanner()) {
                    target.searchHelper = SearchDialog.instance;
                    if (target.searchHelper != null) {
                        // Behaves exactly like type 4; only the logged label differs.
                        target.searchHelper.moveItemAndRefresh(target.searchState, -1, false);
                    } else {
                        AppLog.traceError(AppLog.identify(target, "BsvSearchDialogMenu"), "onCreate moveUpText: mBsvSearchDialog == null", null);
                    }
                    target.dismiss();
                }
                break;
            }
            case 6: {
                if (!target.canShowBanner()) {
                    target.searchHelper = SearchDialog.instance;
                    if (target.searchHelper != null) {
                        // Same move with direction 1.
                        target.searchHelper.moveItemAndRefresh(target.searchState, 1, false);
                    } else {
                        AppLog.traceError(AppLog.identify(target, "BsvSearchDialogMenu"), "onCreate moveDownImage: mBsvSearchDialog == null", null);
                    }
                    target.dismiss();
                }
                break;
            }
            case 7: {
                if (!target.canShowBanner()) {
                    target.searchHelper = SearchDialog.instance;
                    if (target.searchHelper != null) {
                        target.searchHelper.moveItemAndRefresh(target.searchState, 1, false);
                    } else {
                        AppLog.traceError(AppLog.identify(target, "BsvSearchDialogMenu"), "onCreate moveDownText: mBsvSearchDialog == null", null);
                    }
                    target.dismiss();
                }
                break;
            }
            case 8: {
                if (!target.canShowBanner()) {
                    target.searchHelper = SearchDialog.instance;
                    if (target.searchHelper != null) {
                        // isAll false resolves the holder's own adapter position, so only that
                        // item is processed.
                        target.searchHelper.refreshItem(target.searchState,false,false);
                    } else {
                        AppLog.traceError(AppLog.identify(target, "BsvSearchDialogMenu"), "onCreate refreshText: mBsvSearchDialog == null", null);
                    }
                    target.dismiss();
                }
                break;
            }
            // Any type not listed above, including negative values, takes this branch.
            default: {
                if (!target.canShowBanner()) {
                    target.searchHelper = SearchDialog.instance;
                    if (target.searchHelper != null) {
                        target.searchHelper.refreshItem(target.searchState,false,false);
                    } else {
                        AppLog.traceError(AppLog.identify(target, "BsvSearchDialogMenu"), "onCreate refreshImage: mBsvSearchDialog == null", null);
                    }
                    target.dismiss();
                }
                break;
            }
        }
    }
}
