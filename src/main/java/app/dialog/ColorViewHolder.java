/*
 * Holds one grid cell and its list position. A click stores that cell's color through
 * ColorDialog.setColor, dims the previously selected cell, records this one as selectedView and
 * resyncs the bars. position starts at -1, so clicks before the first bind do nothing.
 */
package app.dialog;

import android.view.View;

import java.util.ArrayList;

public final class ColorViewHolder extends BaseViewHolder
{
   public final ColorAdapter adapter;
   public       int          position = -1;

   public ColorViewHolder(ColorAdapter colorAdapter, View itemView)
   {
      super(itemView);
      adapter = colorAdapter;

      itemView.setOnClickListener(v -> {
         if (position < 0) return;

        int c = currentColor();
        final ColorDialog d = adapter.dialog;
        ColorDialog.setColor(d, c);
        // The previous cell is dimmed; this cell is remembered but not re-tinted here.
        d.highlight(d.selectedView, false);
        d.selectedView = itemView;

        d.syncSeekBars();
      });

      // Returning false lets touch events pass on, so the click handler still fires.
      itemView.setOnTouchListener((v, event) -> false);
   }

   /**
    * A missing list or unknown position falls back to gray; the result is always opaque, e.g.
    * 0x80808080 becomes 0xFF808080.
    */
   public int currentColor()
   {
      int color;
      final ArrayList cachedColors = ColorDialog.cachedColors;
      if (cachedColors != null && position >= 0 && position < cachedColors.size())
         color = (int) cachedColors.get(position);
      else
         color = 0x80808080;
      return color | 0xFF000000;
   }
}
