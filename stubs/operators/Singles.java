// Stand-in for a reactive subscribeOn operator (not the real library): subscribes on an executor.
package operators;

import java.util.concurrent.Executor;

import observers.CallbackObserver;
import reactive.SingleSource;

public final class Singles {
    public static SingleSource subscribeOn(SingleSource source, Executor executor) {
        return new SingleSource() {
            @Override
            public void subscribe(CallbackObserver observer) {
                executor.execute(() -> source.subscribe(observer));
            }
        };
    }
}
