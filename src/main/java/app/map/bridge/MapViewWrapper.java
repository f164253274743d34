/*
 * Forwards a MapView's lifecycle to a remote map-view delegate, with each method sending one
 * Binder transaction under its own code. Only saveInstanceState and the view fetch in onCreate
 * wait for a reply. onCreate must run before the map can appear, because it fetches the delegate's
 * View and makes it the single child of the MapView. getMapAsync registers a map-ready
 * MapCallbackStub whose callback installs the map on the activity. A RemoteException from any call
 * is rethrown as RemoteRuntimeException.
 */
package app.map.bridge;

import app.binder.RemoteTransport;
import app.delegate.BundleUtils;
import app.delegate.MapViewDelegateProxy;
import app.dynamic.CallbackRegistry;
import app.dynamic.ObjectWrapper;
import app.dynamic.ObjectWrapperFactory;
import app.map.MapActivityHolder;
import app.parcel.ParcelUtils;
import app.remote.RemoteRuntimeException;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.maps.MapView;

public final class MapViewWrapper implements CallbackRegistry {
    public final MapViewDelegateProxy delegate;
    /**
     * The MapView itself, which receives the delegate's view as its child.
     */
    public final ViewGroup container;
    /**
     * Null until onCreate has fetched it.
     */
    public View view;

    public MapViewWrapper(MapView mapView, MapViewDelegateProxy delegate) {
        this.delegate = delegate;
        Preconditions.checkNotNull(mapView);
        this.container = mapView;
    }

    @Override
    public final void onEnterAmbient() {
        try {
            if (false) {
                throw (RemoteException) null;
            }
            RemoteTransport transport = this.delegate;
            transport.transactOneway(13, transport.obtainParcel());
        } catch (RemoteException e) {
            throw new RemoteRuntimeException(e);
        }
    }

    @Override
    public final void saveInstanceState(Bundle bundle) {
        try {
            Bundle copy = new Bundle();
            BundleUtils.transferBundle(bundle, copy);
            RemoteTransport transport = this.delegate;
            Parcel request = transport.obtainParcel();
            ParcelUtils.writeBundle(request, copy);
            Parcel reply = transport.transact(7, request);
            if (reply.readInt() != 0) {
                copy.readFromParcel(reply);
            }
            reply.recycle();
            BundleUtils.transferBundle(copy, bundle);
        } catch (RemoteException e) {
            throw new RemoteRuntimeException(e);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        try {
            Bundle copy = new Bundle();
            BundleUtils.transferBundle(bundle, copy);
            RemoteTransport transport = this.delegate;
            Parcel request = transport.obtainParcel();
            ParcelUtils.writeBundle(request, copy);
            transport.transactOneway(2, request);
            BundleUtils.transferBundle(copy, bundle);
            Parcel reply = transport.transact(8, transport.obtainParcel());
            ObjectWrapper wrapper = ObjectWrapperFactory.fromBinder(reply.readStrongBinder());
            reply.recycle();
            this.view = (View) ObjectWrapperFactory.unwrap(wrapper);
            ViewGroup group = this.container;
            // Emptying the container first leaves the fetched view as its only child, so a
            // repeated onCreate replaces the earlier view instead of stacking a second one.
            group.removeAllViews();
            group.addView(this.view);
        } catch (RemoteException e) {
            throw new RemoteRuntimeException(e);
        }
    }

    /**
     * Sends a new type 2 MapCallbackStub with code 9, and the holder's activity receives the map
     * when the delegate calls back.
     */
    public final void getMapAsync(MapActivityHolder holder) {
        try {
            if (false) {
                throw (RemoteException) null;
            }
            RemoteTransport transport = this.delegate;
            MapCallbackStub callbackStub = new MapCallbackStub(holder);
            Parcel request = transport.obtainParcel();
            ParcelUtils.writeCallback(request, callbackStub);
            transport.transactOneway(9, request);
        } catch (RemoteException e) {
            throw new RemoteRuntimeException(e);
        }
    }

    @Override
    public final void onDestroy() {
        try {
            if (false) {
                throw (RemoteException) null;
            }
            RemoteTransport transport = this.delegate;
            transport.transactOneway(5, transport.obtainParcel());
        } catch (RemoteException e) {
            throw new RemoteRuntimeException(e);
        }
    }

    @Override
    public final void onLowMemory() {
        try {
            if (false) {
                throw (RemoteException) null;
            }
            RemoteTransport transport = this.delegate;
            transport.transactOneway(6, transport.obtainParcel());
        } catch (RemoteException e) {
            throw new RemoteRuntimeException(e);
        }
    }

    @Override
    public final void onPause() {
        try {
            if (false) {
                throw (RemoteException) null;
            }
            RemoteTransport transport = this.delegate;
            transport.transactOneway(4, transport.obtainParcel());
        } catch (RemoteException e) {
            throw new RemoteRuntimeException(e);
        }
    }

    @Override
    public final void onResume() {
        try {
            if (false) {
                throw (RemoteException) null;
            }
            RemoteTransport transport = this.delegate;
            transport.transactOneway(3, transport.obtainParcel());
        } catch (RemoteException e) {
            throw new RemoteRuntimeException(e);
        }
    }

    @Override
    public final void onStart() {
        try {
            if (false) {
                throw (RemoteException) null;
            }
            RemoteTransport transport = this.delegate;
            transport.transactOneway(12, transport.obtainParcel());
        } catch (RemoteException e) {
            throw new RemoteRuntimeException(e);
        }
    }

    @Override
    public final void onStop() {
        try {
            RemoteTransport transport = this.delegate;
            transport.transactOneway(14, transport.obtainParcel());
        } catch (RemoteException e) {
            throw new RemoteRuntimeException(e);
        }
    }
}
