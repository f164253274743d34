// Stand-in for Google Play services' base binder stub (not the real library). It is the same
// thing as the maps stand-in's SafeParcelStub under its short name: each call goes to b1.
package I3;

import android.os.Parcel;

import app.binder.SafeParcelStub;

public abstract class b_2 extends SafeParcelStub {
    public b_2(String descriptor, int kind) {
        super(descriptor, kind);
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        return b1(code, data, reply);
    }

    public abstract boolean b1(int code, Parcel data, Parcel reply);
}
