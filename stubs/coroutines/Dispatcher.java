// Stand-in for a coroutine dispatcher (not the real library): where a block runs.
package coroutines;

public interface Dispatcher {
    void dispatch(Runnable block);
}
