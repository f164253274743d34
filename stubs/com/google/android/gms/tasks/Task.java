// Stand-in for Play services' Task (not the real library): completes once with a result or an
// exception; listeners run on the main thread once it is complete.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Concrete and untyped with no cancellation, unlike the library's abstract generic Task<TResult>.
 */
public class Task {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener> listeners = new ArrayList<>();
    private boolean complete;
    private Object result;
    private Exception exception;

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized Object getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            // The library throws RuntimeExecutionException here; this plain RuntimeException is
            // not caught by a catch for that subclass.
            throw new RuntimeException(exception);
        }
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public void setResult(Object value) {
        finish(value, null);
    }

    public void setException(Exception error) {
        finish(null, error);
    }

    private void finish(Object value, Exception error) {
        List<OnCompleteListener> toRun;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = error;
            toRun = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener listener : toRun) {
            post(listener);
        }
    }

    private void post(OnCompleteListener listener) {
        handler.post(() -> listener.onComplete(this));
    }

    /** The activity only scopes the listener in the real library; here it is run once either way. */
    public Task addOnCompleteListener(Activity activity, OnCompleteListener listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        post(listener);
        return this;
    }
}
