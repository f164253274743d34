/*
 * Forwards a StreetViewPanoramaView's lifecycle to a remote panorama delegate, with one Binder
 * transaction per method under its own code. Only saveInstanceState and the view fetch in onCreate
 * wait for a reply. onCreate fetches the delegate's View and makes it the only child of the
 * panorama view, so it must run before anything is shown. getStreetViewPanoramaAsync registers a
 * panorama-ready stub, and any RemoteException is rethrown as RemoteRuntimeException.
 */
package app.map.bridge;

import app.binder.RemoteTransport;
import app.delegate.BundleUtils;
import app.delegate.StreetViewDelegateProxy;
import app.dynamic.CallbackRegistry;
import app.dynamic.ObjectWrapper;
import app.dynamic.ObjectWrapperFactory;
import app.parcel.ParcelUtils;
import app.remote.RemoteRuntimeException;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.maps.StreetViewPanoramaView;

public final class StreetViewWrapper implements CallbackRegistry {
    public final StreetViewDelegateProxy delegate;
    public final ViewGroup container;
    /**
     * Null until onCreate has fetched it.
     */
    public View view;

    public StreetViewWrapper(StreetViewPanoramaView panoramaView, StreetViewDelegateProxy delegate) {
        // Both the delegate and the view are required, and a null for either one throws
        // NullPointerException during construction.
        Preconditions.checkNotNull(delegate);
        this.delegate = delegate;
        Preconditions.checkNotNull(panoramaView);
        this.container = panoramaView;
    }

    /**
     * This call and the other lifecycle calls send an empty request one-way and do not wait.
     */
    @Override
    public final void onEnterAmbient() {
        try {
            if (false) {
                throw (RemoteException) null;
            }
            RemoteTransport transport = this.delegate;
            transport.transactOneway(11, transport.obtainParcel());
        } catch (RemoteException e) {
            throw new RemoteRuntimeException(e);
        }
    }

    /**
     * State travels on a copy sent with code 7. The reply's leading int says whether the delegate
     * returned state to read into the copy, and the copy is then transferred back into the
     * caller's bundle.
     */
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

    /**
     * Code 2 sends the state one-way, and then code 8 returns the panorama View, which replaces
     * every existing child of the container.
     */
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
            group.removeAllViews();
            group.addView(this.view);
        } catch (RemoteException e) {
            throw new RemoteRuntimeException(e);
        }
    }

    /**
     * Registers a type 0 StreetViewCallbackStub for the panorama-ready descriptor with code 9;
     * this method takes no callback of its own.
     */
    public final void getStreetViewPanoramaAsync() {
        try {
            if (false) {
                throw (RemoteException) null;
            }
            RemoteTransport transport = this.delegate;
            StreetViewCallbackStub callback = new StreetViewCallbackStub("com.google.android.gms.maps.internal.IOnStreetViewPanoramaReadyCallback");
            Parcel request = transport.obtainParcel();
            ParcelUtils.writeCallback(request, callback);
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

    /**
     * onStart uses 10 and onStop uses 12 here, while MapViewWrapper uses 12 and 14 for the same
     * steps.
     */
    @Override
    public final void onStart() {
        try {
            if (false) {
                throw (RemoteException) null;
            }
            RemoteTransport transport = this.delegate;
            transport.transactOneway(10, transport.obtainParcel());
        } catch (RemoteException e) {
            throw new RemoteRuntimeException(e);
        }
    }

    @Override
    public final void onStop() {
        try {
            RemoteTransport transport = this.delegate;
            transport.transactOneway(12, transport.obtainParcel());
        } catch (RemoteException e) {
            throw new RemoteRuntimeException(e);
        }
    }
}
