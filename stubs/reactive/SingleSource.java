// Stand-in for a reactive single (not the real library): emits one value or an error to an
// observer.
package reactive;

import observers.CallbackObserver;

public abstract class SingleSource {
    public abstract void subscribe(CallbackObserver observer);
}
