/*
 * Subclass of the shared config widget activity that supplies only widget type 0 and its own log
 * tag.
 */
package com.galrarel.bsvairqualitylib;

public class AirQualityActivityConfigWidgetTable extends AirQualityActivityConfigWidget {

    @Override
    public final int getWidgetType() {
        return 0;
    }

    @Override
    public final String getLogTag() {
        return "AirQualityActivityConfigWidgetTable";
    }


}
