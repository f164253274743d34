// Stand-in for Google Maps' GoogleMap (not the real SDK): the client side of the map; every call
// goes to the map delegate by transaction code and is answered by the in-process map service.
package com.google.android.gms.maps;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.bridge2.ILocationService;
import app.delegate.GoogleMapDelegateProxy;
import app.delegate.PolylineDelegateProxy;
import app.delegate.ProjectionDelegateProxy;
import app.delegate.UiSettingsDelegateProxy;
import app.dynamic.ObjectWrapperFactory;
import app.parcel.MarkerDelegateProxy;
import app.parcel.ParcelUtils;
import app.remote.RemoteRuntimeException;

import com.google.android.gms.maps.internal.GoogleMapService;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public final class GoogleMap {
    /** Kind of the ILocationService that serves as this map's projection. */
    public static final int PROJECTION_KIND = 2;

    public final GoogleMapDelegateProxy delegate;

    public GoogleMap(GoogleMapDelegateProxy delegate) {
        this.delegate = delegate;
    }

    public CameraPosition getCameraPosition() {
        try {
            Parcel reply = delegate.transact(GoogleMapService.GET_CAMERA_POSITION, delegate.obtainParcel());
            CameraPosition position = (CameraPosition) ParcelUtils.readParcelable(reply, CameraPosition.CREATOR);
            reply.recycle();
            return position;
        } catch (RemoteException e) {
            throw new RemoteRuntimeException(e);
        }
    }

    public void moveCamera(CameraUpdate update) {
        try {
            Parcel parcel = delegate.obtainParcel();
            ParcelUtils.writeStrongInterface(parcel, update.wrapper);
            delegate.transactOneway(GoogleMapService.MOVE_CAMERA, parcel);
        } catch (RemoteException e) {
            throw new RemoteRuntimeException(e);
        }
    }

    private IBinder callForBinder(int code, Object argument) throws RemoteException {
        Parcel parcel = delegate.obtainParcel();
        if (argument != null) {
            ParcelUtils.writeStrongInterface(parcel, new ObjectWrapperFactory(argument));
        }
        Parcel reply = delegate.transact(code, parcel);
        IBinder binder = reply.readStrongBinder();
        reply.recycle();
        return binder;
    }

    public ILocationService getProjection() {
        try {
            IBinder binder = callForBinder(GoogleMapService.GET_PROJECTION, null);
            // Returns the app's ILocationService wrapper, whereas the real GoogleMap.getProjection
            // returns a Projection.
            return new ILocationService(PROJECTION_KIND, new ProjectionDelegateProxy(binder, GoogleMapService.PROJECTION_DESCRIPTOR, 3));
        } catch (RemoteException e) {
            throw new RemoteRuntimeException(e);
        }
    }

    public UiSettings getUiSettings() {
        try {
            IBinder binder = callForBinder(GoogleMapService.GET_UI_SETTINGS, null);
            return new UiSettings(new UiSettingsDelegateProxy(binder, GoogleMapService.UI_SETTINGS_DESCRIPTOR, 3));
        } catch (RemoteException e) {
            throw new RemoteRuntimeException(e);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        if (options == null) {
            throw new IllegalArgumentException("MarkerOptions must not be null.");
        }
        try {
            IBinder binder = callForBinder(GoogleMapService.ADD_MARKER, options);
            return binder == null ? null : new Marker(new MarkerDelegateProxy(binder, GoogleMapService.MARKER_DESCRIPTOR, 3));
        } catch (RemoteException e) {
            throw new RemoteRuntimeException(e);
        }
    }

    public Polyline addPolyline(PolylineOptions options) {
        try {
            IBinder binder = callForBinder(GoogleMapService.ADD_POLYLINE, options);
            return new Polyline(new PolylineDelegateProxy(binder, GoogleMapService.POLYLINE_DESCRIPTOR, 3));
        } catch (RemoteException e) {
            throw new RemoteRuntimeException(e);
        }
    }
}
