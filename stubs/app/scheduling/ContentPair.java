// Stand-in for the work library's default runnable scheduler (not the real library): the main-thread
// handler delayed work is posted to.
package app.scheduling;

import android.os.Handler;
import android.os.Looper;

public final class ContentPair {
    public final Handler handler;

    public ContentPair(Handler handler) {
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }
}
