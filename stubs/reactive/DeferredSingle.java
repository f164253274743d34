// Stand-in for a reactive deferred single (not the real library): calls its source on subscribe.
package reactive;

import java.util.concurrent.Callable;

import observers.CallbackObserver;

public class DeferredSingle extends SingleSource {
    public final Callable<?> source;

    public DeferredSingle(Callable<?> source) {
        this.source = source;
    }

    @Override
    public void subscribe(CallbackObserver observer) {
        Object value;
        try {
            value = source.call();
        } catch (Throwable e) {
            observer.onError(e);
            return;
        }
        observer.onSuccess(value);
    }
}
