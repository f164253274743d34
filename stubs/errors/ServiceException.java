// Stand-in for a play-services API exception (not the real library): carries a status code.
package errors;

public class ServiceException extends Exception {
    public final Status status;

    public ServiceException(int code, String message) {
        super(code + ": " + message);
        this.status = new Status(code);
    }

    public static final class Status {
        public final int code;

        public Status(int code) {
            this.code = code;
        }
    }
}
