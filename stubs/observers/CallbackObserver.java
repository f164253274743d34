// Stand-in for a reactive observer (not the real library): forwards success or error once.
package observers;

import callbacks.CompleterCallback;

public class CallbackObserver {
    public final CompleterCallback onSuccess;
    public final CompleterCallback onError;
    public volatile boolean disposed;

    public CallbackObserver(CompleterCallback onSuccess, CompleterCallback onError) {
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    public void dispose() {
        disposed = true;
    }

    public void onSuccess(Object value) {
        if (!disposed) {
            disposed = true;
            // A throwing callback propagates here, while RxJava's consumer observers catch it and
            // pass it to RxJavaPlugins.onError.
            onSuccess.accept(value);
        }
    }

    public void onError(Throwable error) {
        if (!disposed) {
            disposed = true;
            onError.accept(error);
        }
    }
}
