/*
 * Single-method success callback; PurchaseLoader passes anonymous implementations of it to store
 * requests.
 */
package app.async;

/**
 * Receives the value of a successful result on the main thread (the success half of a CallbackPair).
 */
public interface NodeSink {
    void onSuccess(Object value);
}
