/*
 * Circle-type widget provider that inherits all of the base rendering, overrides only the log tag,
 * and keeps its own synchronized lazy singleton used by collectNames.
 */
package com.galrarel.bsvairqualitylib;

public class AirWidgetProviderCircle extends AirWidgetProvider {
    @Override
    public final String getTag() {
        return "AirWidgetProviderCircle";
    }

    public static synchronized AirWidgetProviderCircle getCircleInstance() {
        if (circleInstance == null) {
            circleInstance = new AirWidgetProviderCircle();
        }
        return circleInstance;
    }

    public static AirWidgetProviderCircle circleInstance;
}
