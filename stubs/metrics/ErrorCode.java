// Stand-in for the event transport's LogEventDropped.Reason (not the real library): why events were dropped.
package metrics;

public enum ErrorCode {
    REASON_UNKNOWN(0),
    MESSAGE_TOO_OLD(1),
    CACHE_FULL(2),
    PAYLOAD_TOO_BIG(3),
    MAX_RETRIES_REACHED(4),
    INVALID_PAYLOD(5),
    SERVER_ERROR(6);

    public final int number;

    ErrorCode(int number) {
        this.number = number;
    }
}
