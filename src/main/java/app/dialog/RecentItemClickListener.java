/*
 * Handles taps on the pin, unpin and voice buttons of a recent-list row, using the action code
 * that RecentListAdapter.bind assigns. Codes 0 and 1 hand the row to the owning SearchDialog's
 * setPinned. Any other code opens a SearchDialogMenu for the row's item key over the current
 * activity, with the dialog's recent list as the menu's model.
 */
package app.dialog;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.galrarel.airquality.R;

public final class RecentItemClickListener implements View.OnClickListener 
{
    public final int action;
    public final RecentListAdapter owner;
    public final AdViewHolder item;

    public RecentItemClickListener(RecentListAdapter owner, AdViewHolder item, int action) {
        this.action = action;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View i) {
        final int action = this.action;
        final AdViewHolder item = this.item;
        final RecentListAdapter owner = this.owner;
        switch (action)
        {
            case 0: 
            {
                // Codes 0 and 1 make the same call, so whether the row ends up pinned or unpinned
                // is left to setPinned.
                owner.owner.setPinned(item);
                break;
            }
            case 1:
            {
                owner.owner.setPinned(item);
                break;
            }
            default:
            {
                FragmentActivity context = BsvActivity.current;
                Object sharedItem = item.itemKey;
                final SearchDialog dialog = owner.owner;
                // The recent list is cast to SelectableItemSource so it can serve as the menu's
                // model.
                final SelectableItemSource sharedHolder = (SelectableItemSource) dialog.recentList;

                // No menu opens when there is no current activity to host it or when the row has
                // no item key.
                if (context == null || sharedItem == null) 
                {
                    AppLog.trace("BsvSearchDialogMenu", "create wrong params");
                    break;
                }
                try
                {
                    final SearchDialogMenu menu = new SearchDialogMenu(R.layout.search_dialog_menu);
                    menu.item = sharedItem;
                    // The item and the model are also stored in static defaults on
                    // SearchDialogMenu, where code that does not hold this menu instance can reach
                    // them.
                    SearchDialogMenu.defaultItem = sharedItem;
                    menu.model = sharedHolder;
                    SearchDialogMenu.defaultModel = sharedHolder;
                    menu.searchHelper = dialog;
                    menu.searchState = item;
                    menu.dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                    menu.dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                    menu.show(context.getSupportFragmentManager(), "BsvSearchDialogMenu");
                } catch (Throwable ex) {
                    AppLog.traceErrorWithToast(context, "BsvSearchDialogMenu", "create", ex);
                }
            }
        }
    }
}
