/*
 * Feeds ColorDialog's static shade list to a RecyclerView, one circle per entry. Binding stores
 * the position in the holder, tints its circle with the holder's opaque color, and asks the owning
 * dialog to draw a strong highlight when that color equals the dialog's stored color, recording
 * the view as selectedView. Otherwise it draws a weak highlight. The item count follows the static
 * list, so it is zero until initColors fills it.
 */
package app.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
   public final ColorDialog dialog;

   public ColorAdapter(ColorDialog d)
   {
      super();
      dialog = d;
   }

   @NonNull
   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
   {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View itemView = inflater.inflate(R.layout.item_color_circle, parent, false);
      return new ColorViewHolder(this, itemView);
   }

   @Override
   public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
   {
      final ColorViewHolder vh = (ColorViewHolder) holder;
      final ArrayList cachedColors = ColorDialog.cachedColors;
      // A missing list or an out-of-range position leaves the holder untouched, including any
      // position it held before.
      if (cachedColors != null && vh != null && position >= 0 && position < cachedColors.size())
      {
         final View itemView = vh.itemView;
         final ColorAdapter owner = vh.adapter;
         // Set first, because the holder's currentColor looks its color up by this position.
         vh.position = position;
         try
         {
            ((ImageView) vh.findView(R.id.color_imageview_circle)).setImageTintList(AppUtils.getColorStateList(vh.currentColor()));
            // The holder's color always has alpha forced to 0xFF, so a stored color with any
            // transparency matches no cell and none gets the strong highlight.
            int c = vh.currentColor();
            final ColorDialog d = owner.dialog;
            // 没选中
            if (c != d.currentColor())
               d.highlight(itemView, false);
            else
            {
               d.selectedView = itemView;
               d.highlight(itemView, true);
            }
         }
         catch (Throwable e)
         {
            // A failure is logged for this item only; other items still bind.
            AppLog.traceError(AppLog.identify(vh, "BsvRecyclerViewHolder"), "ViewHolder.setPosition", e);
         }
      }
   }

   @Override
   public int getItemCount()
   {
      return (ColorDialog.cachedColors == null) ? 0 : ColorDialog.cachedColors.size();
   }
}
