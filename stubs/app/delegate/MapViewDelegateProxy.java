// Stand-in for Google Maps' map view delegate proxy (not the real SDK): remote calls on the view.
package app.delegate;

import android.os.IBinder;

import app.binder.RemoteTransport;

public class MapViewDelegateProxy extends RemoteTransport {
    public MapViewDelegateProxy(IBinder remote, String descriptor, int unused) {
        super(remote, descriptor, unused);
    }
}
