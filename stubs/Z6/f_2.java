// Stand-in for OkHttp's queued asynchronous call (the "AsyncCall" the merged dispatcher role of
// billing2.BillingManager schedules), not the real library: c counts the calls to the same host,
// d is the call, b its callback. This build has no HTTP engine, so running it fails the call with
// an IOException, tells the callback and hands the call back to the dispatcher.
package Z6;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class f_2 implements Runnable {
    public final AtomicInteger c;
    public final RealCall d;
    public final Callback b;

    public f_2(RealCall call, Callback callback, AtomicInteger callsPerHost) {
        this.d = call;
        this.b = callback;
        this.c = callsPerHost == null ? new AtomicInteger(0) : callsPerHost;
    }

    @Override
    public void run() {
        IOException error = new IOException("no HTTP engine in this build");
        try {
            d.j(error);
            b.onFailure(d, error);
        } finally {
            d.b.b.finishAsync(this);
        }
    }
}
