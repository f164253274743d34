// Stand-in for the event transport's EventInternal (not the real library): one stored event.
package events;

import builders.TextBuilder;

import java.util.HashMap;
import java.util.Map;

public final class EventPayload {
    public final String transportName;
    public final Integer code;
    public final EncodedBytes encodedPayload;
    public final long timestampMs;
    public final long uptimeMs;
    public final Map metadata;

    public EventPayload(String transportName, Integer code, EncodedBytes encodedPayload, long timestampMs, long uptimeMs, Map metadata) {
        this.transportName = transportName;
        this.code = code;
        this.encodedPayload = encodedPayload;
        this.timestampMs = timestampMs;
        this.uptimeMs = uptimeMs;
        this.metadata = metadata;
    }

    public TextBuilder toBuilder() {
        TextBuilder builder = new TextBuilder(7);
        builder.transportName = transportName;
        builder.code = code;
        builder.encodedPayload = encodedPayload;
        builder.timestampMs = timestampMs;
        builder.uptimeMs = uptimeMs;
        builder.metadata = metadata == null ? new HashMap() : new HashMap(metadata);
        return builder;
    }
}
