// Stand-in for Google Maps' street view panorama delegate proxy (not the real SDK): remote calls
// on the panorama itself.
package app.delegate;

import android.os.IBinder;

import app.binder.RemoteTransport;

public class StreetViewPanoramaDelegateProxy extends RemoteTransport {
    public StreetViewPanoramaDelegateProxy(IBinder remote, String descriptor, int unused) {
        super(remote, descriptor, unused);
    }
}
