/*
 * Indicator-type widget provider that reuses the base rendering as is, changing only the log tag,
 * with its own synchronized lazy singleton that collectNames queries.
 */
package com.galrarel.bsvairqualitylib;

public class AirWidgetProviderIndicator extends AirWidgetProvider {
    @Override
    public final String getTag() {
        return "AirWidgetProviderIndicator";
    }

    public static synchronized AirWidgetProviderIndicator getIndicatorInstance() {
        if (indicatorInstance == null) {
            indicatorInstance = new AirWidgetProviderIndicator();
        }
        return indicatorInstance;
    }

    public static AirWidgetProviderIndicator indicatorInstance;
}
