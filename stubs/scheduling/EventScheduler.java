// Stand-in for the event transport's DefaultScheduler (not the real library): the store events are
// written to and the scheduler that uploads them.
package scheduling;

import events.EventRequest;

public final class EventScheduler {
    public interface WorkScheduler {
        void schedule(EventRequest request, int attemptNumber, boolean force);
    }

    public final Object eventStore;
    public final WorkScheduler workScheduler;

    public EventScheduler(Object eventStore, WorkScheduler workScheduler) {
        this.eventStore = eventStore;
        this.workScheduler = workScheduler;
    }
}
