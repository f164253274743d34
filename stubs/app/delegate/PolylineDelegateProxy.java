// Stand-in for Google Maps' polyline delegate proxy (not the real SDK).
package app.delegate;

import android.os.IBinder;

import app.binder.RemoteTransport;

public class PolylineDelegateProxy extends RemoteTransport {
    public PolylineDelegateProxy(IBinder remote, String descriptor, int unused) {
        super(remote, descriptor, unused);
    }
}
