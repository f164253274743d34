/*
 * Multi-purpose holder whose field roles depend on kind: with a class it lazily creates a
 * java.util.logging Logger named after that class, and without one it queues listeners until a
 * result appears in the logger field. getLogger uses double-checked locking on the volatile logger
 * field so the Logger is created at most once. The listener methods synchronize on this, queue
 * callbacks while logger is null, and once a ResultState is present post each callback to the main
 * Handler through postToMain.
 */
package app.async;

import android.os.Handler;

import com.google.android.gms.internal.ads.lx;

import core.NullResult;
import core.ResultState;

import functions.ResultCallback;

import state.StateHolder;

import tasks.ErrorCallbackTask;

import values.DefaultValue;

import java.util.ArrayList;
import java.util.logging.Logger;

public final class LazyLogger {
    public final int kind;
    public volatile Object logger;
    public final Object lock;
    public final Object loggerName;

    /**
     * Logger mode: lock is the monitor chosen by kind (2 or any other value), and loggerName is
     * the class's binary name passed to Logger.getLogger.
     */
    public LazyLogger(int i, Class cls) {
        this.kind = i;
        switch (i) {
            case 2:
                this.lock = new com.google.android.gms.internal.play_billing.j_2();
                break;
            default:
                this.lock = new lx();
                break;
        }
        this.loggerName = cls.getName();
    }

    /**
     * Listener mode: any kind but 3 makes lock the queue of CallbackPair entries and loggerName
     * the queue of CallbackHolder entries; kind 3 instead starts with DefaultValue held both in
     * logger and in a StateHolder.
     */
    public LazyLogger(int i) {
        this.kind = i;
        if (i != 3) {
            this.lock = new ArrayList();
            this.loggerName = new ArrayList();
            return;
        }
        DefaultValue defaultValue = DefaultValue.INSTANCE;
        this.lock = new Object();
        StateHolder holder = new StateHolder(4);
        this.loggerName = holder;
        this.logger = defaultValue;
        holder.setValue(defaultValue);
    }

    /**
     * Every listener dispatch goes through here, so callbacks run on the Handler's thread rather
     * than the caller's.
     */
    public static void postToMain(ResultCallback resultCallback) {
        ((Handler) DispatcherConfig.executor.getValue()).post(new ErrorRunnable(0, resultCallback));
    }

    public void addListener(NodeSink nodeSink, FailureListener failureListener) {
        synchronized (this) {
            // A null logger means no result yet, so the pair is queued for later instead of being
            // answered now.
            ResultState resultState = (ResultState) this.logger;
            if (resultState == null) {
                ((ArrayList) this.lock).add(new CallbackPair(nodeSink, failureListener));
            } else {
                Object result = resultState.value;
                // A NullResult counts as no value, so the success sink is skipped and only the
                // failure path can fire.
                Object value = result instanceof NullResult ? null : result;
                Throwable error = ResultState.exceptionOf(result);
                // Either side may be null; each non-null callback is posted only when its half of
                // the result exists.
                if (value != null && nodeSink != null) {
                    postToMain(new SuccessDispatch(nodeSink, value, 0));
                }
                if (error != null && failureListener != null) {
                    postToMain(new FailureRunnable(failureListener, error, 0));
                }
            }
        }
    }

    public void addErrorListener(ErrorCallback errorCallback) {
        synchronized (this) {
            ResultState resultState = (ResultState) this.logger;
            if (resultState == null) {
                ((ArrayList) this.loggerName).add(new CallbackHolder(errorCallback));
            } else {
                // With a result present, the callback is posted immediately with
                // ResultState.exceptionOf of the stored value, which may be null.
                postToMain(new ErrorCallbackTask(2, errorCallback, ResultState.exceptionOf(resultState.value)));
            }
        }
    }

    /**
     * Both switch branches are identical. The first unsynchronized read returns quickly once
     * created; the second read under lock keeps two threads from both calling Logger.getLogger and
     * assigning.
     */
    public Logger getLogger() {
        switch (this.kind) {
            case 1:
                Logger logger = (Logger) this.logger;
                if (logger != null) {
                    return logger;
                }
                synchronized (this.lock) {
                    if (((Logger) this.logger) == null) {
                        this.logger = Logger.getLogger((String) this.loggerName);
                    }
                }
                return (Logger) this.logger;
            default:
                Logger logger2 = (Logger) this.logger;
                if (logger2 != null) {
                    return logger2;
                }
                synchronized (this.lock) {
                    if (((Logger) this.logger) == null) {
                        this.logger = Logger.getLogger((String) this.loggerName);
                    }
                }
                return (Logger) this.logger;
        }
    }
}
