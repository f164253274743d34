// Stand-in for the event transport's SynchronizationGuard.CriticalSection (not the real library).
package guard;

public interface GuardedAction {
    Object execute();
}
