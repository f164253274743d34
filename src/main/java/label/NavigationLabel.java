/*
 * Holds one label's value and text, with an enabled flag that update sets from whether both are
 * present. maxLines and lastText are kept here but not read or written by update.
 */
package label;

import android.text.TextUtils;

/**
 * One text label beside the map's navigation arrow: the object it stands for (value), the text
 * shown (text) and the text shown last time (lastText). update fills it and reports whether it
 * has content; the map screen disables all labels before each pass.
 */
public final class NavigationLabel {
    public final int maxLines;
    public boolean enabled;
    public Object value;
    public Object text;
    public Object lastText;

    public NavigationLabel(int maxLines, boolean enabled) {
        this.maxLines = maxLines;
        this.enabled = enabled;
    }

    /**
     * A label without a value or without text stays disabled and returns false.
     */
    public boolean update(Object value, String text) {
        // On failure only the flag changes: value and text keep what an earlier successful update
        // stored.
        if (value == null || TextUtils.isEmpty(text)) {
            enabled = false;
            return false;
        }
        // A successful update overwrites value and text but leaves lastText as it was.
        this.value = value;
        this.text = text;
        enabled = true;
        return true;
    }
}
