// Stand-in for a coroutine Job (not the real library): something that can be cancelled.
package coroutines;

public interface ScopeJob {
    void cancel();
}
