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
     * setBackendName sets the backend name, extras and priority are set directly, and build()
     * builds the request.
     */
    public static final class Builder {
        public String backendName;
        public byte[] extras;
        public EventPriority priority;

        public Builder setBackendName(String backendName) {
            if (backendName == null) {
                throw new NullPointerException("Null backendName");
            }
            this.backendName = backendName;
            return this;
        }

        public EventRequest build() {
            if (backendName == null || priority == null) {
                throw new IllegalStateException("Missing required properties:" + (backendName == null ? " backendName" : "") + (priority == null ? " priority" : ""));
            }
            return new EventRequest(backendName, extras, priority);
        }
    }
}
