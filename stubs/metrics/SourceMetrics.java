// Stand-in for the event transport's LogSourceMetrics (not the real library): drops of one log source.
package metrics;

import java.util.List;

public final class SourceMetrics {
    public static final int DEFAULT_VALUE = 0;

    public final String logSource;
    public final List droppedEvents;

    public SourceMetrics(String logSource, List droppedEvents) {
        this.logSource = logSource;
        this.droppedEvents = droppedEvents;
    }
}
