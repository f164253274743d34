// Stand-in for a coroutine launcher (not the real library): runs a block in a scope and completes
// a promise with its outcome.
package launch;

import background.BackgroundBlock;
import promise.PromiseCompleter;
import runtime.CoroutineScopes;

public class ScopedLauncher {
    public final CoroutineScopes.Scope scope;
    public final BackgroundBlock block;

    public ScopedLauncher(CoroutineScopes.Scope scope, BackgroundBlock block) {
        this.scope = scope;
        this.block = block;
    }

    public void invoke(PromiseCompleter completer) {
        scope.executor.execute(() -> {
            if (!scope.isActive()) {
                return;
            }
            try {
                completer.complete(block.invoke());
            } catch (Throwable e) {
                completer.fail(e);
            }
        });
    }
}
