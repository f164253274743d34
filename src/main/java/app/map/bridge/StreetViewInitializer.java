/*
 * Creates the Street View panorama delegate once and hands a StreetViewWrapper for it to the ready
 * callback, using the same steps and the same lock as MapViewInitializer.
 */
package app.map.bridge;

import app.availability.LoadException;
import app.bridge2.ILocationService;
import app.delegate.StreetViewDelegateProxy;
import app.dynamic.CallbackHolder;
import app.dynamic.ObjectWrapperFactory;
import app.loader.BoundaryFactory;
import app.remote.RemoteRuntimeException;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.StreetViewPanoramaView;

import java.util.ArrayList;

public final class StreetViewInitializer extends CallbackHolder {
    public final Context context;
    public ILocationService readyCallback;
    public final ArrayList pendingCallbacks = new ArrayList();
    public final StreetViewPanoramaView view;

    public StreetViewInitializer(StreetViewPanoramaView view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * A LoadException is swallowed with no wrapper created, while a RemoteException is rethrown
     * unchecked.
     */
    @Override
    public final void createDelegate(ILocationService readyCallback) {
        this.readyCallback = readyCallback;
        if (this.delegate == null) {
            try {
                Context context = this.context;
                // Serialized on MapsInitializer.class, the same lock the map view initializer uses.
                synchronized (MapsInitializer.class) {
                    MapsInitializer.initialize(context);
                }
                StreetViewDelegateProxy streetViewDelegate = BoundaryFactory.getInstance(context).createStreetViewDelegate(new ObjectWrapperFactory(context));
                // The created delegate gets no null check here; instead StreetViewWrapper's
                // constructor rejects a null delegate through checkNotNull.
                this.readyCallback.onDelegateCreated(new StreetViewWrapper(this.view, streetViewDelegate));
                // queued entries are never expected here; any non-null one is rejected
                ArrayList pending = this.pendingCallbacks;
                int size = pending.size();
                int index = 0;
                while (index < size) {
                    Object item = pending.get(index);
                    index++;
                    // A null entry calls getStreetViewPanoramaAsync on this.delegate, which is
                    // read after onDelegateCreated and cast to StreetViewWrapper.
                    if (item != null) {
                        throw new ClassCastException();
                    }
                    ((StreetViewWrapper) this.delegate).getStreetViewPanoramaAsync();
                }
                // Clearing the list stops the same entries from being replayed on a later call.
                pending.clear();
            } catch (RemoteException e) {
                throw new RemoteRuntimeException(e);
            } catch (LoadException ignored) {}
        }
    }
}
