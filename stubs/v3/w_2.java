// Stand-in for Google Play services' sign-in client (not the real library): the callbacks stub
// whose code-8 answer is posted to its handler d; the last answer delivered is kept in response.
package v3;

import android.os.Handler;

import app.signin.ResolveResponse;
import app.signin.SignInCallbacksStub;

public class w_2 extends SignInCallbacksStub {
    public final Handler d;
    public volatile ResolveResponse response;

    public w_2(Handler handler) {
        super("com.google.android.gms.signin.internal.ISignInCallbacks", 3);
        this.d = handler;
    }
}
