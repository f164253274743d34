// Stand-in for a reactive map operator (not the real library): applies a function to the value.
package reactive;

import observers.CallbackObserver;
import runtime.FunctionReferenceAdapter;

public class SingleStage extends SingleSource {
    public final SingleSource source;
    public final FunctionReferenceAdapter mapper;
    public final int kind;

    public SingleStage(SingleSource source, FunctionReferenceAdapter mapper, int kind) {
        this.source = source;
        this.mapper = mapper;
        this.kind = kind;
    }

    @Override
    public void subscribe(CallbackObserver observer) {
        source.subscribe(new CallbackObserver(null, null) {
            @Override
            public void onSuccess(Object value) {
                Object mapped;
                try {
                    mapped = mapper.invoke(value);
                } catch (Throwable e) {
                    observer.onError(e);
                    return;
                }
                // A null mapped value is passed on here, while RxJava's Single.map signals a
                // NullPointerException instead.
                observer.onSuccess(mapped);
            }

            @Override
            public void onError(Throwable error) {
                observer.onError(error);
            }
        });
    }
}
