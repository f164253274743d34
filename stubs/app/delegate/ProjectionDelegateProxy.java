// Stand-in for Google Maps' projection delegate proxy (not the real SDK): screen and map point
// conversion calls (1 from screen, 2 to screen, 3 visible region).
package app.delegate;

import android.os.IBinder;

import app.binder.RemoteTransport;

public class ProjectionDelegateProxy extends RemoteTransport {
    public ProjectionDelegateProxy(IBinder remote, String descriptor, int unused) {
        super(remote, descriptor, unused);
    }
}
