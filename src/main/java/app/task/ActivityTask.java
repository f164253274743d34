/*
 * Immutable pair of a kind code and the activity it acts on; the class runs nothing, so what a
 * kind does is decided by the code that reads it.
 */
package app.task;

import android.app.Activity;

/**
 * A task bound to an activity; kind says which. Kind 17 is the map screen's map-click handler,
 * registered through StreetViewCallbackStub, which reads the clicked point and answers the map.
 */
public final class ActivityTask {
    public final int kind;
    public final Activity activity;

    public ActivityTask(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }
}
