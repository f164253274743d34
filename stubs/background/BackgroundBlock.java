// Stand-in for a suspend block of a library (not the real library): reads the owner's value off
// the main thread.
package background;

import provider.ValueSupplier;

public class BackgroundBlock {
    public final ValueSupplier owner;
    public final Object continuation;

    public BackgroundBlock(ValueSupplier owner, Object continuation) {
        this.owner = owner;
        this.continuation = continuation;
    }

    public Object invoke() {
        return owner.get();
    }
}
