// Stand-in for Google Maps' map delegate proxy (not the real SDK): remote calls on the map.
package app.delegate;

import android.os.IBinder;

import app.binder.RemoteTransport;

public class GoogleMapDelegateProxy extends RemoteTransport {
    public GoogleMapDelegateProxy(IBinder remote, String descriptor, int unused) {
        super(remote, descriptor, unused);
    }
}
