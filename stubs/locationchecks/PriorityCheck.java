// Stand-in for Play services' location priority check (not the real library).
package locationchecks;

import com.google.android.gms.location.LocationRequest;

public final class PriorityCheck {
    public static int check(int priority) {
        if (priority != LocationRequest.PRIORITY_HIGH_ACCURACY && priority != LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
                && priority != LocationRequest.PRIORITY_LOW_POWER && priority != LocationRequest.PRIORITY_PASSIVE) {
            throw new IllegalArgumentException("priority " + priority + " must be a Priority.PRIORITY_* constant");
        }
        return priority;
    }
}
