// Stand-in for Google Maps' Polyline (not the real SDK): handle of one line; its calls go to the
// line delegate by transaction code.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.RemoteException;

import app.delegate.PolylineDelegateProxy;
import app.remote.RemoteRuntimeException;

public final class Polyline {
    public final PolylineDelegateProxy delegate;

    public Polyline(PolylineDelegateProxy delegate) {
        this.delegate = delegate;
    }

    public void setVisible(boolean visible) {
        try {
            Parcel parcel = delegate.obtainParcel();
            parcel.writeInt(visible ? 1 : 0);
            delegate.transactOneway(11, parcel);
        } catch (RemoteException e) {
            throw new RemoteRuntimeException(e);
        }
    }
}
