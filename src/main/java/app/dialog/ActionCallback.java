/*
 * Single no-argument callback, run when an action fires.
 */
package app.dialog;

public interface ActionCallback {

    void onAction();
}
