// Stand-in for Google Maps' map view delegate service (not the real SDK): owns the map view and
// the map service, and answers 2 create, 3 resume, 4 pause, 5 destroy, 6 low memory, 7 save
// state, 8 get view, 9 get map async, 12 start, 13 ambient, 14 stop.
package com.google.android.gms.maps.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import app.binder.SafeParcelStub;
import app.delegate.BundleUtils;
import app.dynamic.ObjectWrapperFactory;
import app.parcel.ParcelUtils;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.LatLng;

public final class MapViewService extends SafeParcelStub {
    public static final String DESCRIPTOR = "com.google.android.gms.maps.internal.IMapViewDelegate";

    public final GoogleMapService map;
    public final MapSurfaceView view;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean created;
    public boolean resumed;

    public MapViewService(Context context, GoogleMapOptions options) {
        super(DESCRIPTOR, 3);
        map = new GoogleMapService(context);
        if (options != null) {
            map.mapType = options.mapType;
            if (options.camera != null) {
                map.target = options.camera.target;
                map.zoom = options.camera.zoom;
            }
        }
        view = new MapSurfaceView(context, map);
        map.view = view;
    }

    private static Bundle readBundle(Parcel data) {
        return (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR);
    }

    @Override
    public boolean dispatchTransaction(int code, Parcel data, Parcel reply) throws RemoteException {
        switch (code) {
            case 2: {
                Bundle saved = readBundle(data);
                Bundle state = saved == null ? null : saved.getBundle(BundleUtils.MAP_STATE_KEY);
                if (state != null) {
                    map.target = new LatLng(state.getDouble("lat"), state.getDouble("lng"));
                    map.zoom = state.getFloat("zoom", map.zoom);
                    map.mapType = state.getInt("type", map.mapType);
                }
                created = true;
                reply.writeNoException();
                return true;
            }
            case 3:
                resumed = true;
                reply.writeNoException();
                return true;
            case 4:
                resumed = false;
                reply.writeNoException();
                return true;
            case 5:
                map.destroy();
                created = false;
                reply.writeNoException();
                return true;
            case 6:
                map.lowMemory();
                reply.writeNoException();
                return true;
            case 7: {
                Bundle out = readBundle(data);
                if (out == null) {
                    out = new Bundle();
                }
                Bundle state = new Bundle();
                state.putDouble("lat", map.target.latitude);
                state.putDouble("lng", map.target.longitude);
                state.putFloat("zoom", map.zoom);
                state.putInt("type", map.mapType);
                out.putBundle(BundleUtils.MAP_STATE_KEY, state);
                reply.writeNoException();
                reply.writeInt(1);
                out.writeToParcel(reply, 0);
                return true;
            }
            case 8:
                reply.writeNoException();
                reply.writeStrongBinder(new ObjectWrapperFactory(view));
                return true;
            case 9: {
                IBinder callback = data.readStrongBinder();
                // The map is handed over on the main thread after the current call returns.
                if (callback != null) {
                    handler.post(() -> map.deliverMapReady(callback));
                }
                reply.writeNoException();
                return true;
            }
            case 12:
            // Codes 12 to 14 are only acknowledged in this stub, which reads no argument and
            // changes no state, unlike the Google Maps SDK, whose map view acts on start, stop and
            // ambient mode.
            case 13:
            case 14:
                reply.writeNoException();
                return true;
            default:
                return false;
        }
    }
}
