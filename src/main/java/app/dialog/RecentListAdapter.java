/*
 * Binds the rows of the search dialog's recent list. After the base binding it maps the row to a
 * position in the owner's recent list. It then shows either the unpin or the pin button, depending
 * on whether that entry is selectable, shows the voice button, and attaches click listeners with
 * codes 0, 1 and 2. Errors are logged instead of thrown.
 */
package app.dialog;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galrarel.airquality.R;

public final class RecentListAdapter extends AdAdapter
{
    public final SearchDialog owner;

    public RecentListAdapter(SearchDialog owner) {
        this.owner = owner;
    }

    @Override
    public void bind(AdViewHolder item, int position) {
        final SearchDialog owner = this.owner;
        super.bind(item, position);
        if (item == null) {
            return;
        }
        try {
            final ItemSource recentList = owner.recentList;
            // When the recent list is not a SelectableItemSource, found is -1 and the row's
            // position is not looked up.
            final int found = recentList == null || !(recentList instanceof SelectableItemSource) ? -1 : item.findPosition();
            int index = owner.getPositionForRecentList(found);
            final boolean selected = index < 0 ? false : ((SelectableItemSource) owner.recentList).isSelectable(index);
            // Example: a negative index hides all three buttons, while index 3 with isSelectable
            // true shows only the unpin and voice buttons.
            final int unpinButtonVisibility = selected && index >= 0 ? View.VISIBLE : View.GONE;
            final int pinButtonVisibility = !selected && index >= 0 ? View.VISIBLE : View.GONE;
            final int voiceButtonVisibility = index < 0 ? View.GONE : View.VISIBLE;
            item.setVisibility(R.id.item_name_select, unpinButtonVisibility);
            item.setVisibility(R.id.item_name_select_off, pinButtonVisibility);
            item.setVisibility(R.id.item_name_voice, voiceButtonVisibility);

            // Listeners are set again on every bind, replacing the ones from the row's previous
            // position when the row is recycled.
            item.findView(R.id.item_name_select).setOnClickListener(new RecentItemClickListener(this, item, 0));
            item.findView(R.id.item_name_select_off).setOnClickListener(new RecentItemClickListener(this, item, 1));
            item.findView(R.id.item_name_voice).setOnClickListener(new RecentItemClickListener(this, item, 2));
        } catch (Throwable ex) {
            AppLog.traceError(AppLog.identify(owner, "BsvSearchDialog"), "setRecentList onBindViewHolder", ex);
        }
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position)
    {
        // Expects the adapter to create only AdViewHolder rows, because the holder is cast to that
        // type.
        bind((AdViewHolder) holder, position);
    }
}
