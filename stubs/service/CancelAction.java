// Stand-in for a library cancel hook (not the real library): registered as a completion listener,
// it cancels its coroutine scope (kind 24) or disposes its observer when the task ends cancelled.
package service;

import java.util.concurrent.CancellationException;

import app.async.ErrorCallback;

import observers.CallbackObserver;
import runtime.CoroutineScopes;

public class CancelAction implements ErrorCallback {
    public final int kind;
    public final Object target;

    public CancelAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onError(Throwable error) {
        if (!(error instanceof CancellationException)) {
            return;
        }
        if (target instanceof CoroutineScopes.Scope) {
            ((CoroutineScopes.Scope) target).cancel();
        } else if (target instanceof CallbackObserver) {
            ((CallbackObserver) target).dispose();
        }
    }
}
