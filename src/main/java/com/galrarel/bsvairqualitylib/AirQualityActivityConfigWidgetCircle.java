/*
 * Widget config screen for widget type 1, which cancelWidgetResult stores when no type is stored
 * yet.
 */
package com.galrarel.bsvairqualitylib;

public class AirQualityActivityConfigWidgetCircle extends AirQualityActivityConfigWidget {

    @Override
    public final int getWidgetType() {
        return 1;
    }

    @Override
    public final String getLogTag() {
        return "AirQualityActivityConfigWidgetCircle";
    }

}
