/*
 * Binder stub for two Maps callbacks chosen by the constructor. Type 0 serves whatever descriptor
 * is passed in, which StreetViewWrapper sets to the panorama-ready callback, and type 1 serves map
 * clicks. Both types answer only code 1 and return false for any other code.
 */
package app.map.bridge;

import app.binder.SafeParcelStub;
import app.delegate.StreetViewPanoramaDelegateProxy;
import app.parcel.ParcelUtils;
import app.task.ActivityTask;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.galrarel.bsvairqualitylib.AirQualityActivityMap;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.maps.model.LatLng;

public final class StreetViewCallbackStub extends SafeParcelStub {
    public final int type;

    public StreetViewCallbackStub(String descriptor) {
        super(descriptor, 3);
        this.type = 0;
    }

    public StreetViewCallbackStub(ActivityTask task) {
        super("com.google.android.gms.maps.internal.IOnMapClickListener", 3);
        this.type = 1;
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        int kind = this.type;
        boolean handled = false;
        switch (kind) {
            case 0:
                // Code 1 carries the panorama delegate binder, which is resolved in-process or
                // wrapped in a proxy in the same way as the marker delegate in MapCallbackStub.
                if (code == 1) {
                    IBinder binder = data.readStrongBinder();
                    StreetViewPanoramaDelegateProxy delegate;
                    if (binder == null) {
                        delegate = null;
                    } else {
                        IInterface ii = binder.queryLocalInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
                        if (ii instanceof StreetViewPanoramaDelegateProxy) {
                            delegate = (StreetViewPanoramaDelegateProxy) ii;
                        } else {
                            delegate = new StreetViewPanoramaDelegateProxy(binder, "com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate", 3);
                        }
                    }
                    ParcelUtils.enforceNoDataAvail(data);
                    // A null binder fails here with the message delegate.
                    Preconditions.checkNotNull(delegate, "delegate");
                    throw null;
                }
                return false;
            default:
                if (code == 1) {
                    // The clicked point is read from data before the no-exception reply is
                    // written, and that reply holds only the header.
                    LatLng lng = (LatLng) ParcelUtils.readParcelable(data, LatLng.CREATOR);
                    ParcelUtils.enforceNoDataAvail(data);
                    AirQualityActivityMap instance = AirQualityActivityMap.activeInstance;
                    reply.writeNoException();
                    handled = true;
                }
                return handled;
        }
    }
}
