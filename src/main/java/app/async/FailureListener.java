/*
 * Callback told of a Throwable, paired with a NodeSink in CallbackPair.
 */
package app.async;

public interface FailureListener {
    void onFailure(Throwable th);
}
