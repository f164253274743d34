/*
 * Callback receiving a file name, error log text and success flag.
 */
package app.dialog;

public interface ShareCallback {

    void onShareResult(String file, String errorLog, boolean ret);
}
