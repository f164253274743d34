// Stand-in for OkHttp's Callback, not the real library.
package Z6;

import java.io.IOException;

public interface Callback {
    /**
     * OkHttp's Callback also declares onResponse; this stub has only onFailure.
     */
    void onFailure(RealCall call, IOException error);
}
