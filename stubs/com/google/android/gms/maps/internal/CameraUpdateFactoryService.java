// Stand-in for Google Maps' camera update factory service (not the real SDK): answers 4 zoom to,
// 8 new target and 9 new target and zoom with a wrapped CameraMove.
package com.google.android.gms.maps.internal;

import android.os.Parcel;

import app.binder.SafeParcelStub;
import app.dynamic.ObjectWrapperFactory;
import app.parcel.ParcelUtils;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactoryService extends SafeParcelStub {
    public static final String DESCRIPTOR = "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate";

    /** A camera change: a null target keeps the target, a NaN zoom keeps the zoom. */
    public static final class CameraMove {
        public final LatLng target;
        public final float zoom;

        public CameraMove(LatLng target, float zoom) {
            this.target = target;
            this.zoom = zoom;
        }
    }

    public CameraUpdateFactoryService() {
        super(DESCRIPTOR, 3);
    }

    @Override
    public boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        CameraMove move;
        switch (code) {
            case 4:
                move = new CameraMove(null, data.readFloat());
                break;
            case 8:
                move = new CameraMove((LatLng) ParcelUtils.readParcelable(data, LatLng.CREATOR), Float.NaN);
                break;
            case 9: {
                LatLng target = (LatLng) ParcelUtils.readParcelable(data, LatLng.CREATOR);
                move = new CameraMove(target, data.readFloat());
                break;
            }
            default:
                return false;
        }
        reply.writeNoException();
        reply.writeStrongBinder(new ObjectWrapperFactory(move));
        return true;
    }
}
