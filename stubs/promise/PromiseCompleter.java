// Stand-in for a task library's completion source (not the real library): finishes an
// app.async.LazyLogger in its listener role once, with a value or an error, and posts the
// listeners queued on it the same way LazyLogger.addListener/addErrorListener post them.
package promise;

import java.util.ArrayList;
import java.util.List;

import app.async.CallbackHolder;
import app.async.CallbackPair;
import app.async.SuccessDispatch;
import app.async.FailureRunnable;
import app.async.LazyLogger;

import core.NullResult;
import core.ResultState;

import tasks.ErrorCallbackTask;

public class PromiseCompleter {
    public final LazyLogger promise;

    public PromiseCompleter(LazyLogger promise) {
        this.promise = promise;
    }

    public boolean complete(Object value) {
        return finish(value);
    }

    public boolean fail(Throwable error) {
        return finish(new ResultState.Failure(error));
    }

    private boolean finish(Object outcome) {
        List<?> pairs;
        List<?> holders;
        synchronized (promise) {
            if (promise.logger != null) {
                return false;
            }
            promise.logger = new ResultState(outcome);
            pairs = new ArrayList<>((ArrayList<?>) promise.lock);
            holders = new ArrayList<>((ArrayList<?>) promise.loggerName);
            ((ArrayList<?>) promise.lock).clear();
            ((ArrayList<?>) promise.loggerName).clear();
        }
        Object value = outcome instanceof NullResult || outcome instanceof ResultState.Failure ? null : outcome;
        Throwable error = ResultState.exceptionOf(outcome);
        for (Object item : pairs) {
            CallbackPair pair = (CallbackPair) item;
            // A null or NullResult outcome reaches no success callback here, while Play services
            // tasks call onSuccess listeners with a null result.
            if (value != null && pair.successCallback != null) {
                LazyLogger.postToMain(new SuccessDispatch(pair.successCallback, value, 0));
            }
            if (error != null && pair.failureCallback != null) {
                LazyLogger.postToMain(new FailureRunnable(pair.failureCallback, error, 0));
            }
        }
        for (Object item : holders) {
            LazyLogger.postToMain(new ErrorCallbackTask(2, ((CallbackHolder) item).callback, error));
        }
        return true;
    }
}
