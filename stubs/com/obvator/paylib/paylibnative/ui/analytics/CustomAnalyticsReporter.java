// Stand-in for a RuStore pay library internal class, not the real library: the merged factory
// builds it from its providers; it keeps what it was given.
package com.obvator.paylib.paylibnative.ui.analytics;

import com.obvator.paylib.paylibnative.api.analytics.CustomPaylibAnalytics;
import com.obvator.paylib.paylibnative.ui.config.AnalyticsConfig;
import com.obvator.paylib.paylibnative.ui.launcher.domain.BsvResultListener;

public final class CustomAnalyticsReporter {
    public final CustomPaylibAnalytics customPaylibAnalytics;
    public final AnalyticsConfig analyticsConfig;
    public final BsvResultListener bsvResultListener;

    public CustomAnalyticsReporter(CustomPaylibAnalytics customPaylibAnalytics, AnalyticsConfig analyticsConfig, BsvResultListener bsvResultListener) {
        this.customPaylibAnalytics = customPaylibAnalytics;
        this.analyticsConfig = analyticsConfig;
        this.bsvResultListener = bsvResultListener;
    }
}
