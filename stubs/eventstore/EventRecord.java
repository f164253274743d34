// Stand-in for the event transport's PersistedEvent (not the real library): a stored event and its id.
package eventstore;

import events.EventPayload;
import events.EventRequest;

public final class EventRecord {
    public final long id;
    public final EventRequest request;
    public final EventPayload event;

    public EventRecord(long id, EventRequest request, EventPayload event) {
        this.id = id;
        this.request = request;
        this.event = event;
    }
}
