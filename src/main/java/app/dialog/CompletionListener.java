/*
 * Callback that receives a message and a success flag when an operation finishes.
 */
package app.dialog;

public interface CompletionListener {
    void onComplete(String msg, boolean success);
}
