/*
 * Highlights the touched AdViewHolder row, with one highlighted row shared across all lists
 * through AdAdapter.highlightedView. Each touch records the time; if a different row was
 * highlighted, its tint is reset before the touched row is tinted and stored. It returns false so
 * the row's own touch and click handling still runs.
 */
package app.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public final class TouchTintListener implements View.OnTouchListener {
    public final AdViewHolder holder;

    public TouchTintListener(AdViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        BaseViewHolder viewHolder;
        View highlighted = AdAdapter.highlightedView;
        viewHolder = this.holder;
        if (viewHolder.itemView != null) {
            try {
                AdAdapter.highlightTime = System.currentTimeMillis();
                // Touching the row that is already highlighted only refreshes highlightTime; a
                // null context uses 0 as the color.
                if (highlighted != viewHolder.itemView) {
                    if (highlighted != null) {
                        Context context = viewHolder.getContext();
                        int color = context == null ? 0 : context.getColor(2131099743);
                        highlighted.setBackgroundTintList(AppUtils.getColorStateList(color));
                    }
                    View itemView = viewHolder.itemView;
                    Context context2 = viewHolder.getContext();
                    int color2 = context2 == null ? 0 : context2.getColor(2131099742);
                    itemView.setBackgroundTintList(AppUtils.getColorStateList(color2));
                    AdAdapter.highlightedView = viewHolder.itemView;
                }
            } catch (Throwable e) {
                AppLog.trace(AppLog.identify(viewHolder, "BsvAdapter"), "ViewHolder.onTouch");
            }
        }
        return false;
    }
}
