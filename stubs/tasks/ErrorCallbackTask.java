// Stand-in for a task library's posted listener call (not the real library): kind 2 hands the
// task's error (null when it succeeded) to an ErrorCallback.
package tasks;

import app.async.ErrorCallback;
import functions.ResultCallback;

public final class ErrorCallbackTask implements ResultCallback {
    public final int kind;
    public final ErrorCallback callback;
    public final Throwable error;

    public ErrorCallbackTask(int kind, ErrorCallback callback, Throwable error) {
        this.kind = kind;
        this.callback = callback;
        this.error = error;
    }

    @Override
    public Object call() {
        callback.onError(error);
        return null;
    }
}
