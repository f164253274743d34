/*
 * A ResultCallback that, when called, passes the stored error to listener.onFailure and returns
 * null; call does not read kind, and a null error is passed on as is.
 */
package app.async;

import functions.ResultCallback;

/**
 * Hands a failed task's error to its failure listener.
 */
public final class FailureRunnable implements ResultCallback {
    public final FailureListener listener;
    public final Throwable error;
    public final int kind;

    public FailureRunnable(FailureListener listener, Throwable error, int kind) {
        this.listener = listener;
        this.error = error;
        this.kind = kind;
    }

    @Override
    public Object call() {
        listener.onFailure(error);
        return null;
    }
}
