/*
 * Widget config screen for widget type 3, which cancelWidgetResult stores when no type is stored
 * yet.
 */
package com.galrarel.bsvairqualitylib;

public class AirQualityActivityConfigWidgetGraph extends AirQualityActivityConfigWidget {
    @Override
    public final int getWidgetType() {
        return 3;
    }

    @Override
    public final String getLogTag() {
        return "AirQualityActivityConfigWidgetGraph";
    }

}
