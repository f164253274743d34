/*
 * Base for the air views that stores the day and material type the subclasses draw from;
 * AirViewCircle, for one, filters its rings by materialType.
 */
package com.galrarel.bsvairqualitylib;

import app.airquality.AirDay;

import android.content.Context;
import android.util.AttributeSet;

import com.galrarel.core.BsvWidgetViewBase;

/**
 * Holds the AirDay to draw and the selected material type. Setters call invalidate so the view
 * redraws.
 */
public class AirViewBase extends BsvWidgetViewBase
{

    public AirDay airDay;
    /**
     * 999 lies outside the 0 to 19 range AirViewCircle filters on, so by default every item is
     * drawn.
     */
    public int materialType = 999;

    public AirViewBase(Context context) {
        super(context);
    }

    public AirViewBase(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public AirViewBase(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
    }

    public AirDay getAirDay() {
        return airDay;
    }

    public void setAirDay(final AirDay airDay) {
        // Invalidates even when the same day is passed, so changed contents of that day still
        // redraw.
        this.airDay = airDay;
        invalidate();
    }

    public int getMaterialType() {
        return materialType;
    }

    public void setMaterialType(final int materialType) {
        // Unlike setAirDay, an unchanged value skips the redraw.
        if (this.materialType == materialType) return;
        this.materialType = materialType;
        invalidate();
    }

    @Override
    public String getBsvTag() {
        return "AirViewBase";
    }

}
