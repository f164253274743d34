// Stand-in for the coroutine scope builders (not the real library): a scope is its context, and
// launch hands the block to the dispatcher (or runs it at once without one).
package coroutines;

import contexts.ExecutionContext;

/**
 * scopeOf adds no Job, unlike kotlinx.coroutines' CoroutineScope(context), which adds one when the
 * context has none; launch ignores start and mode, so even a lazy start runs the block, and it
 * returns the Runnable rather than a Job.
 */
public final class CoroutineScopes {
    public static Object scopeOf(ExecutionContext context) {
        return context;
    }

    public static Object launch(Object scope, Object start, Dispatcher dispatcher, Runnable block, int mode) {
        if (dispatcher != null) {
            dispatcher.dispatch(block);
        } else {
            block.run();
        }
        return block;
    }
}
