/*
 * Static helpers that forward to RemoteViews.setViewLayoutWidth and setViewLayoutHeight with the
 * unit fixed to TypedValue.COMPLEX_UNIT_SP, so callers pass plain sp numbers. The change is
 * recorded in the RemoteViews and takes effect when they are applied, and on devices below API 31
 * these platform methods do not exist, so callers must check the version first.
 */
package app.view;

import android.util.TypedValue;
import android.widget.RemoteViews;

/**
 * Layout size setters for views inside RemoteViews (API 31+), with sizes in sp like the widget
 * text sizes they are derived from.
 */
public final class ViewUtils {
    public static void setViewLayoutWidth(RemoteViews remoteViews, int viewId, float width) {
        remoteViews.setViewLayoutWidth(viewId, width, TypedValue.COMPLEX_UNIT_SP);
    }

    public static void setViewLayoutHeight(RemoteViews remoteViews, int viewId, float height) {
        remoteViews.setViewLayoutHeight(viewId, height, TypedValue.COMPLEX_UNIT_SP);
    }
}
