// Stand-in for Google Maps' delegate creator (not the real SDK): makes the in-process map view
// service and hands back a proxy to it.
package app.loader;

import android.content.Context;
import android.os.RemoteException;

import app.availability.LoadException;
import app.delegate.MapViewDelegateProxy;
import app.dynamic.ObjectWrapper;
import app.dynamic.ObjectWrapperFactory;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.internal.MapViewService;

public final class BoundaryFactory {
    public final Context context;

    private BoundaryFactory(Context context) {
        this.context = context;
    }

    public static BoundaryFactory getInstance(Context context) throws LoadException {
        if (context == null) {
            throw new LoadException("no context");
        }
        // In this stub only a null context fails. The Maps SDK throws
        // GooglePlayServicesNotAvailableException when Play services cannot supply the maps
        // module.
        MapsInitializer.initialize(context);
        return new BoundaryFactory(context);
    }

    public MapViewDelegateProxy createMapViewDelegate(ObjectWrapper contextWrapper, GoogleMapOptions options) throws RemoteException {
        Object unwrapped = ObjectWrapperFactory.unwrap(contextWrapper);
        Context viewContext = unwrapped instanceof Context ? (Context) unwrapped : context;
        // This stub builds the map view service in the same process. The Maps SDK gets the
        // delegate from the remote maps module through a binder call.
        MapViewService service = new MapViewService(viewContext, options);
        return new MapViewDelegateProxy(service, MapViewService.DESCRIPTOR, 3);
    }

    /** The in-process map service has no street view, so no panorama delegate can be made. */
    public app.delegate.StreetViewDelegateProxy createStreetViewDelegate(ObjectWrapper contextWrapper) throws RemoteException, LoadException {
        // This stub always throws. The Maps SDK's creator returns a Street View panorama view
        // delegate.
        throw new LoadException("Street View is not available");
    }
}
