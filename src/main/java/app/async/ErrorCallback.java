/*
 * Callback that receives a Throwable, queued or dispatched by LazyLogger.addErrorListener.
 */
package app.async;

public interface ErrorCallback {
    void onError(Throwable th);
}
