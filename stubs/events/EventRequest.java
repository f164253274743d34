// Stand-in for the event transport's TransportContext (not the real library): where events go.
package events;

import transport.EventPriority;

public final class EventRequest {
    public final String backendName;
    public final byte[] extras;
    public final EventPriority priority;

    public EventRequest(String backendName, byte[] extras, EventPriority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * n sets the backend name, b holds the extras, c the priority, and c() builds the request.
     */
    public static final class Builder {
        public String a;
        public byte[] b;
        public EventPriority c;

        public Builder n(String backendName) {
            if (backendName == null) {
                throw new NullPointerException("Null backendName");
            }
            this.a = backendName;
            return this;
        }

        public EventRequest c() {
            if (a == null || c == null) {
                throw new IllegalStateException("Missing required properties:" + (a == null ? " backendName" : "") + (c == null ? " priority" : ""));
            }
            return new EventRequest(a, b, c);
        }
    }
}
