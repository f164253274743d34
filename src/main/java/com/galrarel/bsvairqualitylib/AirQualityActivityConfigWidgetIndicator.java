/*
 * Subclass of the shared config widget activity that supplies only widget type 2 and its own log
 * tag.
 */
package com.galrarel.bsvairqualitylib;

public class AirQualityActivityConfigWidgetIndicator extends AirQualityActivityConfigWidget {

    @Override
    public final int getWidgetType() {
        return 2;
    }

    @Override
    public final String getLogTag() {
        return "AirQualityActivityConfigWidgetIndicator";
    }


}
