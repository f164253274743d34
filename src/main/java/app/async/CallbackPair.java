/*
 * Immutable pairing of a success sink and a failure listener, queued together by
 * LazyLogger.addListener and dispatched from one stored result.
 */
package app.async;

public final class CallbackPair {
    public final FailureListener failureCallback;
    public final NodeSink successCallback;

    public CallbackPair(NodeSink successCallback, FailureListener failureCallback) {
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
    }
}
