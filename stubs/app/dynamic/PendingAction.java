// Stand-in for Google Maps' deferred lifecycle action (not the real SDK): a lifecycle call queued
// until the delegate exists; state orders the actions (1 created, 4 started, 5 resumed).
package app.dynamic;

public interface PendingAction {
    int getState();

    void run();
}
