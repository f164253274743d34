// Stand-in for Google Maps' CameraUpdateFactory (not the real SDK): asks the factory delegate
// (4 zoom to, 8 new target, 9 new target and zoom) for a camera move.
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.RemoteException;

import app.binder.RemoteTransport;
import app.dynamic.ObjectWrapperFactory;
import app.parcel.ParcelUtils;
import app.remote.RemoteRuntimeException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.maps.model.LatLng;

/**
 * Only zoomTo, newLatLng and newLatLngZoom exist; the Maps SDK class also has zoom in and out,
 * scroll, bounds and camera-position updates.
 */
public final class CameraUpdateFactory {
    public static RemoteTransport delegate;

    private static CameraUpdate call(int code, LatLng target, float zoom) {
        RemoteTransport factory = Preconditions.checkNotNull(delegate, "CameraUpdateFactory is not initialized");
        try {
            Parcel parcel = factory.obtainParcel();
            if (target != null) {
                ParcelUtils.writeParcelable(parcel, target);
            }
            if (code != 8) {
                parcel.writeFloat(zoom);
            }
            Parcel reply = factory.transact(code, parcel);
            CameraUpdate update = new CameraUpdate(ObjectWrapperFactory.fromBinder(reply.readStrongBinder()));
            reply.recycle();
            return update;
        } catch (RemoteException e) {
            throw new RemoteRuntimeException(e);
        }
    }

    public static CameraUpdate zoomTo(float zoom) {
        return call(4, null, zoom);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        Preconditions.checkNotNull(target, "latLng must not be null");
        return call(8, target, Float.NaN);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        Preconditions.checkNotNull(target, "latLng must not be null");
        return call(9, target, zoom);
    }
}
