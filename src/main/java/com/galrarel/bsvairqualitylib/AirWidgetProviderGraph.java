/*
 * Graph-type widget provider that inherits the base rendering unchanged, overrides only the log
 * tag, and keeps its own synchronized lazy singleton.
 */
package com.galrarel.bsvairqualitylib;

public class AirWidgetProviderGraph extends AirWidgetProvider {
    @Override
    public final String getTag() {
        return "AirWidgetProviderGraph";
    }

    public static synchronized AirWidgetProviderGraph getGraphInstance() {
        if (graphInstance == null) {
            graphInstance = new AirWidgetProviderGraph();
        }
        return graphInstance;
    }

    public static AirWidgetProviderGraph graphInstance;
}
