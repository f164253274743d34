// Stand-in for Google Maps' binder stub base (not the real SDK): a local Binder that answers
// transactions through dispatchTransaction.
package app.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SafeParcelStub extends Binder implements IInterface {
    public final String descriptor;

    public SafeParcelStub(String descriptor, int unused) {
        this.descriptor = descriptor;
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply) throws RemoteException;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > 0xFFFFFF) {
            return super.onTransact(code, data, reply, flags);
        }
        return dispatchTransaction(code, data, reply);
    }
}
