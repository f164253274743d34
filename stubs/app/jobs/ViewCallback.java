// Stand-in for a coroutine job bound to a view (not the real library): only the member this code
// calls, cancel with an optional cause.
package app.jobs;

import java.util.concurrent.CancellationException;

public interface ViewCallback {
    void cancel(CancellationException cause);
}
