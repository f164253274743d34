/*
 * Creates the map view's remote delegate once and hands a MapViewWrapper for it to the ready
 * callback. It then replays getMapAsync for each MapActivityHolder that was queued in
 * pendingCallbacks before the delegate existed.
 */
package app.map.bridge;

import app.availability.LoadException;
import app.bridge2.ILocationService;
import app.delegate.MapViewDelegateProxy;
import app.dynamic.CallbackHolder;
import app.dynamic.ObjectWrapperFactory;
import app.loader.BoundaryFactory;
import app.map.MapActivityHolder;
import app.remote.RemoteRuntimeException;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;

import java.util.ArrayList;

public final class MapViewInitializer extends CallbackHolder {
    public final Context context;
    public ILocationService readyCallback;
    /**
     * Holds MapActivityHolder entries, and an entry of any other type fails the cast during the
     * replay.
     */
    public final ArrayList pendingCallbacks = new ArrayList();
    public final MapView mapView;
    public final GoogleMapOptions options;

    public MapViewInitializer(MapView mapView, Context context, GoogleMapOptions options) {
        this.mapView = mapView;
        this.context = context;
        this.options = options;
    }

    @Override
    public final void createDelegate(ILocationService readyCallback) {
        this.readyCallback = readyCallback;
        if (this.delegate == null) {
            try {
                Context context = this.context;
                // Initialization is serialized on MapsInitializer.class, so concurrent initializers do
                // not overlap.
                synchronized (MapsInitializer.class) {
                    MapsInitializer.initialize(context);
                }
                MapViewDelegateProxy mapViewDelegate = BoundaryFactory.getInstance(context).createMapViewDelegate(new ObjectWrapperFactory(context), this.options);
                // A null delegate skips both the callback and the replay, which leaves the queued
                // holders in the list.
                if (mapViewDelegate != null) {
                    this.readyCallback.onDelegateCreated(new MapViewWrapper(this.mapView, mapViewDelegate));
                    // hand over callbacks queued before the delegate existed
                    ArrayList pending = this.pendingCallbacks;
                    int size = pending.size();
                    int index = 0;
                    while (index < size) {
                        Object item = pending.get(index);
                        index++;
                        // this.delegate is read after onDelegateCreated and cast to MapViewWrapper
                        // for each queued holder.
                        MapActivityHolder holder = (MapActivityHolder) item;
                        ((MapViewWrapper) this.delegate).getMapAsync(holder);
                    }
                    // Clearing the list after the loop keeps a holder from receiving a second
                    // map-ready registration.
                    pending.clear();
                }
            } catch (RemoteException e) {
                throw new RemoteRuntimeException(e);
            } catch (LoadException ignored) {}
        }
    }
}
