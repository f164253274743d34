// Stand-in for Google Play services' base binder proxy (not the real library). It is the same
// thing as the maps stand-in's RemoteTransport under its short name: B0 starts a request parcel,
// b1 sends it and checks the reply for an exception.
package I3;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.binder.RemoteTransport;

public class a_2 extends RemoteTransport {
    public a_2(IBinder remote, String descriptor, int kind) {
        super(remote, descriptor, kind);
    }

    public final Parcel B0() {
        return obtainParcel();
    }

    public final void b1(int code, Parcel data) throws RemoteException {
        transactOneway(code, data);
    }
}
