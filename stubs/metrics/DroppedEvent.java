// Stand-in for the event transport's LogEventDropped (not the real library): a count of drops for a reason.
package metrics;

public final class DroppedEvent {
    public final long count;
    public final ErrorCode reason;

    public DroppedEvent(long count, ErrorCode reason) {
        this.count = count;
        this.reason = reason;
    }
}
