/*
 * A ResultCallback that, when called, delivers the value captured at construction to
 * sink.onSuccess and returns null; call does not read kind.
 */
package app.async;

import functions.ResultCallback;

/**
 * Hands a finished task's value to its success sink.
 */
public final class SuccessDispatch implements ResultCallback {
    public final NodeSink sink;
    public final Object value;
    public final int kind;

    public SuccessDispatch(NodeSink sink, Object value, int kind) {
        this.sink = sink;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public Object call() {
        sink.onSuccess(value);
        return null;
    }
}
