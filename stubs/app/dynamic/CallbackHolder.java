// Stand-in for Google Maps' deferred lifecycle helper (not the real SDK): lifecycle calls made
// before the delegate exists are queued and replayed once createDelegate has produced it.
package app.dynamic;

import android.os.Bundle;

import java.util.LinkedList;

import app.bridge2.ILocationService;

public abstract class CallbackHolder {
    /** Kind given to the delegate-created listener that this helper hands to createDelegate. */
    public static final int DELEGATE_CREATED_KIND = 1;

    public CallbackRegistry delegate;
    public Bundle savedState;
    public LinkedList<PendingAction> pendingActions;

    public abstract void createDelegate(ILocationService readyCallback);

    public final void runOnDelegateReady(Bundle saved, PendingAction action) {
        if (delegate != null) {
            action.run();
            return;
        }
        if (pendingActions == null) {
            pendingActions = new LinkedList<>();
        }
        pendingActions.add(action);
        if (saved != null) {
            if (savedState == null) {
                savedState = (Bundle) saved.clone();
            } else {
                savedState.putAll(saved);
            }
        }
        createDelegate(new ILocationService(DELEGATE_CREATED_KIND, this));
    }

    /** Drops queued actions from the end while their state is at or past the given one. */
    public final void dropStatesFrom(int state) {
        while (pendingActions != null && !pendingActions.isEmpty() && pendingActions.getLast().getState() >= state) {
            pendingActions.removeLast();
        }
    }

    public final void onCreate(Bundle saved) {
        LifecycleCommand create = new LifecycleCommand(this, 2);
        create.bundle = saved;
        runOnDelegateReady(saved, create);
    }
}
