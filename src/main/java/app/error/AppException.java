/*
 * Checked exception with message-only and message-plus-cause constructors.
 */
package app.error;

public final class AppException extends Exception {
    public AppException() {
    }

    public AppException(String str) {
        super(str);
    }

    public AppException(String str, Throwable th) {
        super(str, th);
    }
}
