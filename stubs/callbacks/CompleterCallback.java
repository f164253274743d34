// Stand-in for a reactive consumer (not the real library): mode 0 completes with a value, mode 1
// fails with an error.
package callbacks;

import promise.PromiseCompleter;

public class CompleterCallback {
    public final PromiseCompleter completer;
    public final int mode;

    public CompleterCallback(PromiseCompleter completer, int mode) {
        this.completer = completer;
        this.mode = mode;
    }

    public void accept(Object value) {
        if (mode == 0) {
            completer.complete(value);
        } else {
            completer.fail((Throwable) value);
        }
    }
}
