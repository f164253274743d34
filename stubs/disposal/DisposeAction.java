// Stand-in for a reactive dispose hook (not the real library): registered as a completion
// listener, it disposes the observer when the task ends cancelled.
package disposal;

import java.util.concurrent.CancellationException;

import app.async.ErrorCallback;

import observers.CallbackObserver;

public class DisposeAction implements ErrorCallback {
    public final int kind;
    public final CallbackObserver observer;

    public DisposeAction(int kind, CallbackObserver observer) {
        this.kind = kind;
        this.observer = observer;
    }

    @Override
    public void onError(Throwable error) {
        if (error instanceof CancellationException) {
            observer.dispose();
        }
    }
}
