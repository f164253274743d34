// Stand-in for a suspend block (not the real library): computes a result.
package functions;

public interface SuspendCallback {
    Object invoke() throws Exception;
}
