// Stand-in for Google Play services' account resolution response (not the real library): the
// binder of the account accessor and the connection result, carried across a parcel.
package com.google.android.gms.common.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;

public final class w_2 implements Parcelable {
    public static final Parcelable.Creator<w_2> CREATOR = new Parcelable.Creator<w_2>() {
        @Override
        public w_2 createFromParcel(Parcel in) {
            IBinder accountAccessor = in.readStrongBinder();
            ConnectionResult connectionResult = in.readInt() == 0 ? null : ConnectionResult.CREATOR.createFromParcel(in);
            return new w_2(accountAccessor, connectionResult);
        }

        @Override
        public w_2[] newArray(int size) {
            return new w_2[size];
        }
    };

    public final IBinder accountAccessor;
    public final ConnectionResult connectionResult;

    public w_2(IBinder accountAccessor, ConnectionResult connectionResult) {
        this.accountAccessor = accountAccessor;
        this.connectionResult = connectionResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStrongBinder(accountAccessor);
        if (connectionResult == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            connectionResult.writeToParcel(out, flags);
        }
    }
}
