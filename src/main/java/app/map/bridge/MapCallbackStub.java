/*
 * Answers Google Maps callbacks arriving over Binder, with one stub class serving five listener
 * interfaces. The constructor overload picks the interface descriptor and stores a type that
 * dispatchTransaction switches on: 0 marker click, 1 map long click, 2 map ready, 3 snapshot
 * ready, 4 camera move. The map-ready branch is the entry point. It installs the GoogleMap on the
 * activity, restores the saved camera, and registers fresh stubs of types 4, 0 and 1 plus a
 * map-click StreetViewCallbackStub, so those branches run only after it. The branches share the
 * activity's googleMapWrapper and dataSource and the MapPreferences keys MapPosition, MapZoom,
 * LastStation and MapLastLongClick.
 */
package app.map.bridge;

import app.binder.RemoteTransport;
import app.binder.SafeParcelStub;
import com.google.android.gms.maps.CameraUpdateFactory;
import app.delegate.GoogleMapDelegateProxy;
import app.dialog.AppLog;
import app.dialog.BsvStorage;
import app.dynamic.ObjectWrapper;
import app.dynamic.ObjectWrapperFactory;
import app.map.GeoPoint;
import app.map.GeoStationCollection;
import app.map.MapActivityHolder;
import app.map.MapContextMenuDialog;
import app.map.MapLocationHelper;
import app.map.MapPreferences;
import app.map.MapScreenshotSaver;
import com.google.android.gms.maps.GoogleMap;
import app.parcel.MarkerDelegate;
import app.parcel.MarkerDelegateProxy;
import app.parcel.ParcelUtils;
import app.remote.RemoteRuntimeException;
import app.task.ActivityTask;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.galrarel.bsvairqualitylib.AirQualityActivityMap;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class MapCallbackStub extends SafeParcelStub {
    /**
     * Selects the switch branch in dispatchTransaction and is fixed by whichever constructor ran.
     */
    public final int type;
    /**
     * Holds a MapScreenshotSaver for types 0, 1, 3 and 4 and a MapActivityHolder for type 2, and
     * each branch casts it back to the class its constructor stored.
     */
    public final Object target;

    /**
     * Marker-click listener, type 0, whose reply carries a boolean result after the no-exception
     * header.
     */
    public MapCallbackStub(MapScreenshotSaver saver) {
        super("com.google.android.gms.maps.internal.IOnMarkerClickListener", 3);
        this.type = 0;
        this.target = saver;
    }

    /**
     * The byte, char and int parameters of these overloads only choose the overload, and their
     * values are never read.
     */
    public MapCallbackStub(MapScreenshotSaver saver, byte longClick) {
        super("com.google.android.gms.maps.internal.IOnMapLongClickListener", 3);
        this.type = 1;
        this.target = saver;
    }

    /**
     * Snapshot-ready callback, type 3, which hands the received bitmap to the saver.
     */
    public MapCallbackStub(MapScreenshotSaver saver, char snapshot) {
        super("com.google.android.gms.maps.internal.ISnapshotReadyCallback", 3);
        this.type = 3;
        this.target = saver;
    }

    /**
     * Camera-move listener, type 4, served by the default branch of the switch.
     */
    public MapCallbackStub(MapScreenshotSaver saver, int cameraMove) {
        super("com.google.android.gms.maps.internal.IOnCameraMoveListener", 3);
        this.type = 4;
        this.target = saver;
    }

    /**
     * Map-ready callback, type 2, which MapViewWrapper.getMapAsync registers.
     */
    public MapCallbackStub(MapActivityHolder holder) {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback", 3);
        this.type = 2;
        this.target = holder;
    }

    /**
     * Every listener interface here is served on code 1, and snapshots also accept code 2; any
     * other code returns false without writing to reply.
     */
    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        int kind = this.type;
        GeoPoint station = null;
        Object target = this.target;
        boolean handled = true;
        // type selects which Maps callback interface this stub serves
        switch (kind) {
            case 0:
                // Code 1 carries the clicked marker's delegate binder.
                if (code == 1) {
                    IBinder binder = data.readStrongBinder();
                    MarkerDelegate delegate;
                    if (binder == null) {
                        delegate = null;
                    } else {
                        // A marker object in this process answers queryLocalInterface directly;
                        // otherwise a proxy is built over the remote binder.
                        IInterface ii = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
                        if (ii instanceof MarkerDelegate) {
                            delegate = (MarkerDelegate) ii;
                        } else {
                            delegate = new MarkerDelegateProxy(binder, "com.google.android.gms.maps.model.internal.IMarkerDelegate", 3);
                        }
                    }
                    ParcelUtils.enforceNoDataAvail(data);
                    // A null binder fails here, before the try block, so the NullPointerException
                    // leaves dispatchTransaction instead of being logged.
                    Preconditions.checkNotNull(delegate);
                    AirQualityActivityMap map = ((MapScreenshotSaver) target).mapActivity;
                    AirQualityActivityMap instance = AirQualityActivityMap.activeInstance;
                    try {
                        // A click that arrives before map-ready has installed googleMapWrapper, or
                        // while dataSource is null, does nothing except write the reply.
                        if (map.googleMapWrapper != null) {
                            GeoStationCollection collection = map.dataSource;
                            if (collection != null) {
                                LatLng lng;
                                try {
                                    MarkerDelegateProxy proxy = (MarkerDelegateProxy) delegate;
                                    // Marker transaction 4 returns the marker position as a
                                    // LatLng, and a null position ends handling without opening
                                    // anything.
                                    Parcel result = proxy.transact(4, proxy.obtainParcel());
                                    lng = ParcelUtils.readParcelable(result, LatLng.CREATOR);
                                    result.recycle();
                                } catch (RemoteException e) {
                                    throw new RemoteRuntimeException(e);
                                }
                                if (lng != null) {
                                    collection.getClass();
                                    Object object;
                                    try {
                                        MarkerDelegateProxy proxy = (MarkerDelegateProxy) delegate;
                                        // Marker transaction 30 returns an object inside an
                                        // ObjectWrapper; only a GeoPoint result is treated as a
                                        // station, and any other object is ignored.
                                        Parcel result = proxy.transact(30, proxy.obtainParcel());
                                        ObjectWrapper wrapper = ObjectWrapperFactory.fromBinder(result.readStrongBinder());
                                        result.recycle();
                                        object = ObjectWrapperFactory.unwrap(wrapper);
                                    } catch (RemoteException e) {
                                        throw new RemoteRuntimeException(e);
                                    }
                                    if (object != null && object instanceof GeoPoint) {
                                        station = (GeoPoint) object;
                                    }
                                    if (station != null) {
                                        // The clicked station's key is saved under LastStation
                                        // before its details are shown.
                                        BsvStorage storage = MapPreferences.getInstance(map);
                                        String key = station.key;
                                        collection.getClass();
                                        storage.getClass();
                                        TextUtils.isEmpty("LastStation");
                                        storage.putString("LastStation", key);
                                        map.showStationDetails(station);
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // Any failure in the lookup, including a RemoteRuntimeException from the
                        // marker calls, is only logged, so the reply below is still written.
                        AppLog.traceError("BsvActivityMap", "onMarkerClick", e);
                    }
                    reply.writeNoException();
                    // The listener result is 1 (true) whenever the try block was reached, even if
                    // no station was found; in the Maps marker-click contract a true result
                    // suppresses the default camera move and info window.
                    reply.writeInt(1);
                } else {
                    handled = false;
                }
                return handled;
            case 1:
                if (code == 1) {
                    // The long-pressed point arrives as a LatLng parcelable, and a null point is
                    // only traced, with no dialog opened.
                    LatLng lng = ParcelUtils.readParcelable(data, LatLng.CREATOR);
                    ParcelUtils.enforceNoDataAvail(data);
                    AirQualityActivityMap map = ((MapScreenshotSaver) target).mapActivity;
                    AirQualityActivityMap instance = AirQualityActivityMap.activeInstance;
                    int defaultValue = MapContextMenuDialog.DEFAULT_VALUE;
                    if (lng == null) {
                        AppLog.trace("BsvMapDialogContextMenu", "create wrong params");
                    } else {
                        try {
                            // The point is stored under MapLastLongClick and is also handed to the
                            // dialog as its location.
                            MapPreferences.getInstance(map).putLatLng("MapLastLongClick", lng);
                            MapContextMenuDialog dialog = new MapContextMenuDialog(2131558462);
                            dialog.lastLocationPermission = true;
                            dialog.lastHasLocation = true;
                            dialog.hasRefreshed = false;
                            dialog.location = lng;
                            dialog.dialogWidth = -1;
                            dialog.dialogHeight = -2;
                            dialog.activityMap = map;
                            dialog.show(map.getSupportFragmentManager(), "BsvMapDialogContextMenu");
                        } catch (Throwable e) {
                            // A failure while storing the point or showing the dialog is logged,
                            // and the reply is still written below.
                            AppLog.traceError("BsvMapDialogContextMenu", "create", e);
                        }
                    }
                    reply.writeNoException();
                } else {
                    handled = false;
                }
                return handled;
            case 2:
                if (code == 1) {
                    // Code 1 carries the IGoogleMapDelegate binder, which is resolved locally or
                    // wrapped in a proxy in the same way as the marker delegate.
                    IBinder binder = data.readStrongBinder();
                    GoogleMapDelegateProxy googleMapDelegate;
                    if (binder == null) {
                        googleMapDelegate = null;
                    } else {
                        IInterface ii = binder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
                        googleMapDelegate = ii instanceof GoogleMapDelegateProxy ? (GoogleMapDelegateProxy) ii
                                : new GoogleMapDelegateProxy(binder, "com.google.android.gms.maps.internal.IGoogleMapDelegate", 3);
                    }
                    ParcelUtils.enforceNoDataAvail(data);
                    GoogleMap wrapper = new GoogleMap(googleMapDelegate);
                    AirQualityActivityMap map = ((MapActivityHolder) target).activity;
                    MapLocationHelper locationHelper = map.locationTracker;
                    try {
                        long currentTimeMillis = System.currentTimeMillis();
                        GeoStationCollection dataSource = map.dataSource;
                        // Existing markers are removed before the new map replaces
                        // googleMapWrapper.
                        if (dataSource != null) {
                            dataSource.removeMarkers();
                        }
                        // From this point the marker-click, long-click and camera-move branches
                        // can reach the map through the activity.
                        map.googleMapWrapper = wrapper;
                        map.updateMapType(true);
                        AppLog.trace(map.getLogTag(), "onMapReady start");
                        SharedPreferences prefs = MapPreferences.getInstance(map).preferences;
                        // Zoom falls back to 3.0 when preferences are missing, when the MapZoom
                        // key is absent, or when the stored value is NaN; a stored 12.5 gives
                        // 12.5, while a stored NaN leaves 3.0.
                        float zoom = 3.0F;
                        float storedZoom;
                        if (prefs == null) {
                            AppLog.traceError("BsvStorage", "getFloat mSharedPreferences== null", null);
                            storedZoom = 3.0F;
                        } else {
                            storedZoom = prefs.getFloat("MapZoom", 3.0F);
                        }
                        LatLng position = MapPreferences.getInstance(map).getLatLng("MapPosition");
                        if (!Float.isNaN(storedZoom)) {
                            zoom = storedZoom;
                        }
                        LatLng center;
                        // Without a saved MapPosition the camera starts at
                        // MapPreferences.getDefaultLocation(), but position itself stays null and
                        // later decides skipUpdate.
                        if (position == null) {
                            MapPreferences.getInstance(map).getClass();
                            center = MapPreferences.getDefaultLocation();
                        } else {
                            center = position;
                        }
                        map.googleMapWrapper.moveCamera(CameraUpdateFactory.newLatLngZoom(center, zoom));
                        GoogleMap current = map.googleMapWrapper;
                        // Each registration below builds its own MapScreenshotSaver from the
                        // activity and sends its stub one-way to the map delegate under a
                        // different code.
                        MapScreenshotSaver saver = new MapScreenshotSaver(map);
                        RemoteTransport transport = (GoogleMapDelegateProxy) current.delegate;
                        try {
                            if (false) {
                                throw (RemoteException) null;
                            }
                            // Code 97 takes the camera-move stub (type 4), which saves the camera
                            // target and zoom on every move.
                            MapCallbackStub stub = new MapCallbackStub(saver, 0);
                            Parcel request = transport.obtainParcel();
                            ParcelUtils.writeCallback(request, stub);
                            transport.transactOneway(97, request);
                        } catch (RemoteException e) {
                            throw new RemoteRuntimeException(e);
                        }
                        GoogleMap current2 = map.googleMapWrapper;
                        MapScreenshotSaver saver2 = new MapScreenshotSaver(map);
                        RemoteTransport transport2 = (GoogleMapDelegateProxy) current2.delegate;
                        try {
                            if (false) {
                                throw (RemoteException) null;
                            }
                            // Code 30 takes the marker-click stub (type 0).
                            MapCallbackStub stub = new MapCallbackStub(saver2);
                            Parcel request = transport2.obtainParcel();
                            ParcelUtils.writeCallback(request, stub);
                            transport2.transactOneway(30, request);
                        } catch (RemoteException e) {
                            throw new RemoteRuntimeException(e);
                        }
                        GoogleMap current3 = map.googleMapWrapper;
                        MapScreenshotSaver saver3 = new MapScreenshotSaver(map);
                        RemoteTransport transport3 = (GoogleMapDelegateProxy) current3.delegate;
                        try {
                            if (false) {
                                throw (RemoteException) null;
                            }
                            // Code 29 takes the long-click stub (type 1).
                            MapCallbackStub stub = new MapCallbackStub(saver3, (byte) 0);
                            Parcel request = transport3.obtainParcel();
                            ParcelUtils.writeCallback(request, stub);
                            transport3.transactOneway(29, request);
                        } catch (RemoteException e) {
                            throw new RemoteRuntimeException(e);
                        }
                        GoogleMap current4 = map.googleMapWrapper;
                        ActivityTask task = new ActivityTask(17, map);
                        RemoteTransport transport4 = (GoogleMapDelegateProxy) current4.delegate;
                        try {
                            if (false) {
                                throw (RemoteException) null;
                            }
                            // Code 28 takes a StreetViewCallbackStub of type 1, which answers map
                            // clicks.
                            StreetViewCallbackStub clickStub = new StreetViewCallbackStub(task);
                            Parcel request = transport4.obtainParcel();
                            ParcelUtils.writeCallback(request, clickStub);
                            transport4.transactOneway(28, request);
                        } catch (RemoteException e) {
                            throw new RemoteRuntimeException(e);
                        }
                        // Passes a stored LocationHere point to the location helper, and isMock
                        // then records whether the helper kept a mock coordinate.
                        locationHelper.setMockLocation(MapPreferences.getInstance(map).getLatLng("LocationHere"), map, map.googleMapWrapper, false);
                        boolean isMock;
                        if (locationHelper.mockLatLong != null) {
                            isMock = true;
                        } else {
                            isMock = false;
                        }
                        MapPreferences mapPrefs = MapPreferences.getInstance(map);
                        // A cachedMapType of -1 means the value has not been read yet: it is
                        // loaded once from NeedToSetCurrentLocation (default true) as 1 or 0 and
                        // reused afterwards.
                        if (mapPrefs.cachedMapType == -1) {
                            mapPrefs.cachedMapType = mapPrefs.getBoolean("NeedToSetCurrentLocation", true) ? 1 : 0;
                        }
                        boolean needToSetCurrentLocation;
                        if (mapPrefs.cachedMapType != 0) {
                            needToSetCurrentLocation = true;
                        } else {
                            needToSetCurrentLocation = false;
                        }
                        GoogleMap googleMap = map.googleMapWrapper;
                        boolean skipUpdate;
                        // skipUpdate is false only when a saved position exists and there is
                        // either a mock location or the flag is off; a saved position with no mock
                        // and the flag on gives true, and so does having no saved position.
                        if (position != null && (isMock || !needToSetCurrentLocation)) {
                            skipUpdate = false;
                        } else {
                            skipUpdate = true;
                        }
                        MapScreenshotSaver listener = map.locationListener;
                        if (googleMap == null) {
                            AppLog.traceError("BsvLocationMap", "onMapReady activity == null  || map == null", null);
                        } else {
                            locationHelper.mapController = googleMap;
                            locationHelper.getLocationPermission(false, map);
                            locationHelper.followCamera = skipUpdate;
                            // The same skipUpdate value is stored as followCamera and is also
                            // passed to moveCamera.
                            locationHelper.moveCamera(googleMap, listener, map, skipUpdate);
                            locationHelper.updateLocationUI(map, googleMap);
                        }
                        // The launching intent is handled last, once the map, camera and listeners
                        // are in place.
                        map.handleStationIntent(map.getIntent());
                        AppLog.trace(map.getLogTag(),
                                "onMapReady end  time=" + (System.currentTimeMillis() - currentTimeMillis) + " zoom="
                                + zoom + " isMock=" + isMock + " isNeedToSetCurrentLocationOnLocationCallback=" + needToSetCurrentLocation
                                + " latLng=" + GeoPoint.formatLatLng(position));
                    } catch (Throwable e) {
                        // An exception stops the remaining steps, including any listener
                        // registrations not yet sent, and is only logged; the reply is still
                        // written.
                        AppLog.traceError(map.getLogTag(), "onMapReady", e);
                    }
                    reply.writeNoException();
                } else {
                    handled = false;
                }
                return handled;
            case 3: {
                MapScreenshotSaver saver = (MapScreenshotSaver) target;
                // Code 1 sends the bitmap as a parcelable and code 2 sends it as an ObjectWrapper
                // around a Bitmap; both reach saveScreenshot, and any other code returns false.
                if (code != 1) {
                    if (code != 2) {
                        return false;
                    }
                    ObjectWrapper wrapper = ObjectWrapperFactory.fromBinder(data.readStrongBinder());
                    ParcelUtils.enforceNoDataAvail(data);
                    saver.saveScreenshot((Bitmap) ObjectWrapperFactory.unwrap(wrapper));
                } else {
                    Bitmap bitmap = (Bitmap) ParcelUtils.readParcelable(data, Bitmap.CREATOR);
                    ParcelUtils.enforceNoDataAvail(data);
                    saver.saveScreenshot(bitmap);
                }
                reply.writeNoException();
                return handled;
            }
            default:
                if (code == 1) {
                    AirQualityActivityMap map = ((MapScreenshotSaver) target).mapActivity;
                    AirQualityActivityMap instance = AirQualityActivityMap.activeInstance;
                    // Runs on every camera move: ads are refreshed first, and then the position is
                    // saved.
                    map.refreshAds();
                    // Target and zoom are stored under MapPosition and MapZoom, which the
                    // map-ready branch reads to restore the camera; this branch has no try block,
                    // so exceptions propagate to the caller.
                    CameraPosition position = map.googleMapWrapper.getCameraPosition();
                    if (position != null) {
                        float zoom = position.zoom;
                        LatLng latLng = position.target;
                        MapPreferences.getInstance(map).putLatLng("MapPosition", latLng);
                        MapPreferences.getInstance(map).putMapZoom(zoom);
                    }
                    reply.writeNoException();
                } else {
                    handled = false;
                }
                return handled;
        }
    }
}
