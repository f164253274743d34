/*
 * Immutable holder that lets LazyLogger queue an ErrorCallback until a result is present.
 */
package app.async;

public final class CallbackHolder {
    public final ErrorCallback callback;

    public CallbackHolder(ErrorCallback errorCallback) {
        this.callback = errorCallback;
    }
}
