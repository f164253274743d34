/*
 * Feeds a RecyclerView with the readings of one AirDay, each bound to an AirItemViewHolder whose
 * tap toggles its detail state. refresh is the entry point. It first repaints the visible rows if
 * the stored theme colours changed. It then reloads the items from the day, leaving out the
 * primary max-type reading, and notifies the view only when the list differs.
 */
package app.airquality;

import app.dialog.AppLog;
import app.dialog.BsvStorage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class AirDayAdapter extends RecyclerView.Adapter {
    public ArrayList items;
    public AirDay airDay;
    /** Row size in pixels given by the owning view; 0 when none is fixed. */
    public int itemWidth;
    public int itemHeight;
    /**
     * lastStyle and lastColor cache the colours read on the previous refresh. Both start at 0, so
     * any non-zero stored colour repaints the rows on the first call.
     */
    public int lastStyle;
    public int lastColor;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AirItemViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.air_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AirItemViewHolder itemVH = (AirItemViewHolder) holder;
        // A position outside the list binds null, which the holder draws as a placeholder.
        StationBase item = position >= 0 && position < items.size() ? (StationBase) items.get(position) : null;
        if (itemVH.itemView == null) return;

        itemVH.item = item;
        // A new listener is attached on each bind, so the tap acts on this holder's current item.
        itemVH.itemView.setOnClickListener(new ActionClickListener(0, itemVH));
        itemVH.reset();
    }

    @Override
    public final long getItemId(int position) {
        StationBase item = position >= 0 && position < items.size() ? (StationBase) items.get(position) : null;
        // Ids are the reading's sort key, or 0 when there is no reading.
        return item == null ? 0L : item.getSortKey();
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public final void refresh(RecyclerView recyclerView) {
        try {
            refreshChildItems(recyclerView);
            int itemsSize = items != null ? items.size() : 0;
            // The snapshot is taken before collectItems, which clears and refills the same list
            // object in place. Without the copy, the comparison below would always see equal
            // lists.
            ArrayList oldItems = items != null ? new ArrayList(items) : new ArrayList();
            if (airDay != null) {
                // The primary max-type reading is excluded. Nothing is listed until the day's
                // sortItems has run.
                items = airDay.collectItems(items, true, false);
            }
            int childCount = recyclerView.getChildCount();
            int newSize = items != null ? items.size() : 0;
            // A change in count or in the items themselves is reported.
            if (newSize != itemsSize || !oldItems.equals(items)) {
                notifyDataSetChanged();
            }
        } catch (Throwable th) {
            AppLog.traceError("AirDayAdapter", "refresh", th);
        }
    }

    public final void refreshChildItems(RecyclerView recyclerView) {
        Context context = recyclerView.getContext();
        int newColor = BsvStorage.getInstance(context).getColor(context, 3, 0);
        int newStyle = BsvStorage.getInstance(context).getColor(context, 1, 0);
        // Colours 3 and 1 are read from storage, and a change in either one counts.
        boolean isColorChanged = newColor != lastColor || newStyle != lastStyle;

        if (isColorChanged) {
            lastColor = newColor;
            lastStyle = newStyle;
        }

        if (isColorChanged) {
            try {
                int childCount = recyclerView.getChildCount();
                // Each visible child is invalidated and its holder reset. A failure on one child
                // is logged and the loop goes on to the next.
                for (int i = 0; i < childCount; i++) {
                    try {
                        View childView = recyclerView.getChildAt(i);
                        if (childView != null) {
                            if (isColorChanged) childView.invalidate();

                            AirItemViewHolder itemVH = (AirItemViewHolder) recyclerView.getChildViewHolder(childView);
                            if (itemVH != null && isColorChanged) {
                                itemVH.reset();
                            }
                        }
                    } catch (Throwable th) {
                        AppLog.traceError("AirDayAdapter", "refreshChildItems ViewHolder columns=", th);
                    }
                }
                if (isColorChanged) {
                    AppLog.trace("AirDayAdapter", "refreshChildItems isColorChanged=" + isColorChanged + " count=" + childCount);
                }
            } catch (Throwable th) {
                AppLog.traceError("AirDayAdapter", "refreshChildItems", th);
            }
        }
    }
}
