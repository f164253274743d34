/*
 * Feeds a RecyclerView with the days of one AirStation, one AirDaysViewHolder per day, whose tap
 * toggles between the short and detailed layouts. refresh repaints the visible rows when the
 * stored theme colours have changed. It then copies the station's airItems into the reused item
 * list and calls notifyDataSetChanged only when the count or contents differ. With no station set,
 * the items stay as they were.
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

public final class AirDaysAdapter extends RecyclerView.Adapter {
    public AirStation airStation;
    public ArrayList items;
    /** Row size in pixels given by the owning view; 0 when none is fixed. */
    public int itemWidth;
    public int itemHeight;
    /**
     * Colours seen on the previous refresh. Both start at 0, so non-zero stored colours repaint
     * the visible rows on the first call.
     */
    public int lastColor;
    public int lastStyle;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AirDaysViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.air_days_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AirDaysViewHolder itemVH = (AirDaysViewHolder) holder;
        // Out-of-range positions bind null and show the placeholder row.
        AirDay day = position >= 0 && position < items.size() ? (AirDay) items.get(position) : null;
        if (itemVH.itemView == null) return;

        itemVH.airDay = day;
        // Action 1 makes a tap cycle the day's displayMode and redraw this row.
        itemVH.itemView.setOnClickListener(new ActionClickListener(1, itemVH));
        itemVH.reset();
    }

    @Override
    public final long getItemId(int position) {
        AirDay d = position >= 0 && position < items.size() ? (AirDay) items.get(position) : null;
        // The day's updated value, which is the sort key of its last added reading, serves as the
        // id. It is 0 when there is no day at the position.
        return d == null ? 0L : d.updated;
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public final void refresh(RecyclerView recyclerView) {
        try {
            refreshChildItems(recyclerView);
            int itemsSize = items != null ? items.size() : 0;
            // The copy is needed because the refill below clears and reuses the same list object.
            ArrayList oldItems = items != null ? new ArrayList(items) : new ArrayList();
            AirStation station = this.airStation;
            if (station != null) {
                // Refill the item list with the station's days, reusing the existing list.
                ArrayList days = items;
                try {
                    if (days == null) {
                        days = new ArrayList<>();
                    } else {
                        days.clear();
                    }
                    ArrayList airDays = station.airItems;
                    // Days are copied in station order, with no sorting or filtering. An exception
                    // while copying is logged, and whatever was added so far is kept.
                    int size = airDays.size();
                    for (int i = 0; i < size; i++) {
                        days.add((AirDay) airDays.get(i));
                    }
                } catch (Throwable th) {
                    AppLog.traceError("AirStation", "getAirDayArray", th);
                }
                items = days;
            }
            int newSize = items != null ? items.size() : 0;
            // A change in count or in the days themselves is reported.
            if (newSize != itemsSize || !oldItems.equals(items)) {
                notifyDataSetChanged();
            }
        } catch (Throwable th) {
            AppLog.traceError("AirDaysAdapter", "refresh", th);
        }
    }

    public final void refreshChildItems(RecyclerView recyclerView) {
        Context context = recyclerView.getContext();
        int textColor = BsvStorage.getInstance(context).getColor(context, 3, 0);
        int bgColor = BsvStorage.getInstance(context).getColor(context, 1, 0);

        // The colour stored under 3 is the holders' text colour, and the one under 1 is their
        // placeholder tint. A change in either one triggers a repaint.
        boolean isColorChanged = textColor != lastColor || bgColor != lastStyle;
        if (isColorChanged) {
            lastColor = textColor;
            lastStyle = bgColor;
        }

        if (isColorChanged) {
            try {
                int childCount = recyclerView.getChildCount();
                // Only attached children are visited. Each one is invalidated and its holder
                // reset, and a failure on one is logged without stopping the rest.
                for (int i = 0; i < childCount; i++) {
                    try {
                        View childView = recyclerView.getChildAt(i);
                        if (childView != null) {
                            if (isColorChanged) childView.invalidate();
                            AirDaysViewHolder viewHolder = (AirDaysViewHolder) recyclerView.getChildViewHolder(childView);
                            if (viewHolder != null && isColorChanged) {
                                viewHolder.reset();
                            }
                        }
                    } catch (Throwable th) {
                        AppLog.traceError("AirDaysAdapter", "refreshChildItems ViewHolder columns=", th);
                    }
                }
                if (isColorChanged) {
                    AppLog.trace("AirDaysAdapter", "refreshChildItems isColorChanged=" + isColorChanged + " count=" + childCount);
                }
            } catch (Throwable th) {
                AppLog.traceError("AirDaysAdapter", "refreshChildItems", th);
            }
        }
    }
}
