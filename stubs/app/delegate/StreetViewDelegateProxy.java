// Stand-in for Google Maps' street view panorama view delegate proxy (not the real SDK): remote
// calls on the panorama view.
package app.delegate;

import android.os.IBinder;

import app.binder.RemoteTransport;

public class StreetViewDelegateProxy extends RemoteTransport {
    public StreetViewDelegateProxy(IBinder remote, String descriptor, int unused) {
        super(remote, descriptor, unused);
    }
}
