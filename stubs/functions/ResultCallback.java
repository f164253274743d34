// Stand-in for a callable given to a future adapter (not the real library): computes a result.
package functions;

public interface ResultCallback {
    Object call() throws Exception;
}
