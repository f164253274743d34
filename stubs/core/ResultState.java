// Stand-in for the finished-state record of a task library (not the real library): holds the
// result value, or a Failure wrapping the error.
package core;

public final class ResultState {
    public final Object value;

    public ResultState(Object value) {
        this.value = value;
    }

    /** The error kept in value, or null when value is a plain result. */
    public static Throwable exceptionOf(Object value) {
        return value instanceof Failure ? ((Failure) value).error : null;
    }

    /** A failed outcome stored as a result value. */
    public static final class Failure {
        public final Throwable error;

        public Failure(Throwable error) {
            this.error = error;
        }
    }
}
