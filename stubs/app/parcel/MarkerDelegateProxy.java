// Stand-in for Google Maps' marker delegate proxy (not the real SDK): remote calls on one marker.
package app.parcel;

import android.os.IBinder;

import app.binder.RemoteTransport;

public class MarkerDelegateProxy extends RemoteTransport implements MarkerDelegate {
    public MarkerDelegateProxy(IBinder remote, String descriptor, int unused) {
        super(remote, descriptor, unused);
    }
}
