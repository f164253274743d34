// Stand-in for the event transport's TimeWindow (not the real library): start and end of a period in ms.
package metrics;

public final class MetricsWindow {
    public final long startMs;
    public final long endMs;

    public MetricsWindow(long startMs, long endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
    }
}
