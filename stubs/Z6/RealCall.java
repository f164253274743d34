// Stand-in for OkHttp's call, not the real library: b is the client whose b is the dispatcher;
// j() records the failure that ended the call.
package Z6;

import java.io.IOException;

public class RealCall {
    public final Client b;
    public volatile IOException failure;

    public RealCall(Client client) {
        this.b = client;
    }

    public IOException j(IOException error) {
        failure = error;
        return error;
    }
}
