// Stand-in for the event transport's ClientMetrics (not the real library): one metrics report.
package metrics;

import java.util.List;

public final class MetricsReport {
    public final MetricsWindow window;
    public final List logSourceMetrics;
    public final GlobalStats globalMetrics;
    public final String appNamespace;

    public MetricsReport(MetricsWindow window, List logSourceMetrics, GlobalStats globalMetrics, String appNamespace) {
        this.window = window;
        this.logSourceMetrics = logSourceMetrics;
        this.globalMetrics = globalMetrics;
        this.appNamespace = appNamespace;
    }
}
