/*
 * Abstract RelativeLayout whose constructors inflate the layout a subclass names through
 * getLayoutResource into itself. It also carries a widget id with plain accessors.
 */
package com.galrarel.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class BsvWidgetRelativeBase extends RelativeLayout {

    public int widgetID = 0;
    public int layoutResId = 0;
    public View inflatedView;

    public BsvWidgetRelativeBase(Context context) {
        super(context);
        inflateLayout(context);
    }

    public BsvWidgetRelativeBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public BsvWidgetRelativeBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    /**
     * Called during construction, before the subclass's field initializers run, so implementations
     * must not depend on their own instance fields. Returning 0 skips inflation.
     */
    public abstract int getLayoutResource();

    public void inflateLayout(final Context context) {
        layoutResId = getLayoutResource();

        final LayoutInflater inflater = layoutResId == 0 ? null : LayoutInflater.from(context);
        // inflatedView is null when the id is 0. Otherwise inflate with this as root attaches the
        // layout and returns this layout itself, not the inflated child.
        inflatedView = inflater == null ? null : inflater.inflate(layoutResId, this);
    }

    public int getWidgetID() {
        return widgetID;
    }

    public void setWidgetID(int widgetID) {
        this.widgetID = widgetID;
    }
}
