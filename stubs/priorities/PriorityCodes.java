// Stand-in for the event transport's PriorityMapping (not the real library): priority <-> stored code.
package priorities;

import transport.EventPriority;

public final class PriorityCodes {
    public static int toCode(EventPriority priority) {
        if (priority == null) {
            throw new IllegalArgumentException("PriorityMapping is missing known Priority value null");
        }
        return priority.ordinal();
    }
}
