/*
 * Feeds rows from an ItemSource into a RecyclerView. onCreateViewHolder inflates layoutId into an
 * AdViewHolder, and onBindViewHolder passes it to bind, which caches the source's label, both
 * formatted lines and the item key on the holder before writing the two lines into the row. The
 * static highlight fields are shared by every adapter instance and are written by
 * TouchTintListener.
 */
package app.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class AdAdapter extends RecyclerView.Adapter {
    public static View highlightedView;
    public static long highlightTime;
    public ItemSource source;
    public EventListener itemModel;
    public int layoutId = 2131558464;

    /**
     * A null source, a null holder or a negative position returns early and leaves the holder's
     * old values in place; the cached lines let AdViewHolder.reset skip text that has not changed.
     */
    public void bind(AdViewHolder holder, int position) {
        ItemSource source = this.source;
        if (source == null) {
            return;
        }
        if (holder == null) {
            return;
        }
        if (position < 0) {
            return;
        }
        EventListener model = this.itemModel;
        String header = source.getLabel(position);
        String line1 = source.formatLabel(position, 0, holder.getContext(), "");
        String line2 = source.formatLabel(position, 1, holder.getContext(), "");
        Object itemKey = source.getItem(position);
        holder.model = model;
        holder.position = position;
        holder.header = header;
        holder.line1 = line1;
        holder.line2 = line2;
        holder.itemKey = itemKey;
        holder.setText2(2131362736, line1);
        holder.setText2(2131362737, line2);
    }

    @Override
    public final int getItemCount() {
        ItemSource source = this.source;
        if (source == null) {
            // With no source attached the list shows no rows.
            return 0;
        }
        return source.getCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AdViewHolder viewHolder = (AdViewHolder) holder;
        bind(viewHolder, position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new AdViewHolder(this, view);
    }
}
