// Stand-in for the task Google Play services' sign-in client posts with a sign-in answer (not the
// real library): kind 0 delivers the answer to the client.
package v3;

import app.signin.ResolveResponse;

public final class v_2 implements Runnable {
    public final int kind;
    public final w_2 client;
    public final ResolveResponse response;

    public v_2(int kind, w_2 client, ResolveResponse response) {
        this.kind = kind;
        this.client = client;
        this.response = response;
    }

    @Override
    public void run() {
        if (kind == 0) {
            client.response = response;
        }
    }
}
