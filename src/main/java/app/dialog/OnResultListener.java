/*
 * Callback that receives the integer result code of a dialog choice.
 */
package app.dialog;

public interface OnResultListener {
    void onResult(int res);
}
