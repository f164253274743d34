// Stand-in for the event transport's EventInternal.Builder (not the real library): collects the
// fields of one event and checks the required ones in build().
package builders;

import events.EncodedBytes;
import events.EventPayload;

import java.util.HashMap;

public final class TextBuilder {
    public final int kind;
    public HashMap metadata;
    public String transportName;
    public Integer code;
    public EncodedBytes encodedPayload;
    public long timestampMs = Long.MIN_VALUE;
    public long uptimeMs = Long.MIN_VALUE;

    public TextBuilder(int kind) {
        this.kind = kind;
    }

    public TextBuilder addMetadata(String name, String value) {
        if (metadata == null) {
            metadata = new HashMap();
        }
        metadata.put(name, value == null ? "" : value);
        return this;
    }

    public EventPayload build() {
        String missing = "";
        if (transportName == null) missing += " transportName";
        if (encodedPayload == null) missing += " encodedPayload";
        if (timestampMs == Long.MIN_VALUE) missing += " eventMillis";
        if (uptimeMs == Long.MIN_VALUE) missing += " uptimeMillis";
        if (metadata == null) missing += " autoMetadata";
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:" + missing);
        }
        return new EventPayload(transportName, code, encodedPayload, timestampMs, uptimeMs, metadata);
    }
}
