/*
 * Indexed list of items with a label per position and a summary label for a selected position.
 */
package app.dialog;

import android.content.Context;

public interface ItemSource {
    int getCount();
    String formatLabel(int selectedPosition, int totalCount, Context context, String emptyValue);
    String getLabel(int position);
    Object getItem(int position);
}
