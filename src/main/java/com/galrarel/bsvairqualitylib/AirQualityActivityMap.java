/*
 * Shows air-quality stations on an embedded map with a fixed on-screen sight and direction arrow,
 * and keeps the map and location tracking in step with the screen's lifecycle. Each lifecycle
 * callback forwards to the map view's lifecycle holder. If the map delegate exists it is called
 * directly; otherwise the holder queues or drops its pending states. Map type, style, share and
 * zoom requests go to the map delegate as raw parcel transactions. On each refresh the code works
 * out which station lies under the sight, moves focus and labels to it, and retries any station
 * held in pendingStation. The static activeInstance and the two static overlays are shared with
 * every later instance. initOverlays must run before any intent is handled, because
 * handleStationIntent reads dataSource.
 */
package com.galrarel.bsvairqualitylib;

import app.remote.RemoteRuntimeException;

import label.NavigationLabel;

import com.google.android.gms.maps.GoogleMap;

import app.parcel.ParcelUtils;

import app.airquality.AirSettings;
import app.airquality.AirStationDialog;
import app.airquality.OfflineStationCollection;
import app.airquality.RegionLoader;

import app.delegate.GoogleMapDelegateProxy;

import app.map.GeoPoint;
import app.map.GeoStationCollection;
import app.map.KmlFileParser;
import app.map.MapButtonClickListener;
import app.map.MapLocationHelper;
import app.map.MapPreferences;
import app.map.MapActivityHolder;
import app.map.MapScreenshotSaver;

import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.gms.maps.model.MapStyleOptions;

import app.dialog.BsvStorage;

import app.bridge2.ILocationService;

import app.dialog.AdBanner;
import app.dialog.BsvCallbacks;
import app.dialog.AppLog;
import app.dialog.BsvStorage;
import app.dialog.AppUtils;
import app.dialog.BsvActivity;
import app.dialog.BaseDialogFragment;

import app.dynamic.CallbackHolder;
import app.dynamic.LifecycleCommand;
import app.dynamic.ObjectWrapperFactory;
import app.dynamic.CallbackRegistry;
import app.dynamic.ObjectWrapper;

import app.map.bridge.MapCallbackStub;
import app.map.bridge.MapViewInitializer;
import app.map.bridge.MapViewWrapper;

import app.binder.RemoteTransport;

import stream.StreamUtils;

import androidx.core.graphics.Insets;

import com.google.android.gms.maps.CameraUpdateFactory;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;

import com.galrarel.airquality.AirApplication;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * The RegionLoader statics and activeInstance outlive a single instance, so every instance assigns
 * or reuses them instead of owning them.
 */
public class AirQualityActivityMap extends BsvActivity {

    /**
     * Activity that controls MapView wrapper and navigation arrows.
     */
    private static final String LOG_TAG = "BsvLocationMap";
    /**
     * This class assigns it in onCreate, onStart and onResume, and resets it to null when that
     * instance is destroyed.
     */
    public static AirQualityActivityMap activeInstance = null;
    /**
     * Each overlay is created once, by the first initOverlays call, and every later instance
     * reuses it as overlay or overlayNight.
     */
    public static RegionLoader defaultOverlay = null;
    public static RegionLoader secondaryOverlay = null;
    /**
     * The second overlay. initOverlays sets its leftEast to false, while overlay gets true, and
     * both are refreshed with the same bounds in refreshAds.
     */
    public RegionLoader overlayNight;
    /**
     * Final and built in the constructor, so every lifecycle method can use it without waiting for
     * onCreate. The null checks elsewhere never fail for this reason.
     */
    public final MapLocationHelper locationTracker;

    /**
     * Sets every tracker flag before any callback runs. markerTint starts at Color.BLUE.
     * updateMapType re-adds the location marker only when the resource color differs from the
     * stored tint, so the first map-type update usually swaps the marker to the resource color.
     */
    public AirQualityActivityMap() {
        MapLocationHelper helper = new MapLocationHelper();
        helper.locationPermissionGranted = false;
        helper.followCamera = true;
        helper.needToSetCurrentLocationOnLocationCallback = false;
        helper.locationPermissionCount = 0;
        helper.markerTint = Color.BLUE;
        helper.lastLatLongIsNull = false;
        locationTracker = helper;
    }

    @Override
    public final void logLifecycle(String message) {
        // Trace includes the current intent and task id, so the log can match onCreate and
        // onResume entries to the intent that started this screen.
        AppLog.traceIntent(getLogTag(), message, getIntent(), getTaskId());
    }

    /**
     * Fills in only the overlay references that are still null, so repeated calls keep the objects
     * already in place. dataSource is replaced on every call, and the repeated load is started
     * again each time. Both overlays get the same station collection.
     */
    public final void initOverlays() {
        if (defaultOverlay == null) {
            defaultOverlay = new RegionLoader();
        }
        if (secondaryOverlay == null) {
            secondaryOverlay = new RegionLoader();
        }
        if (overlay == null) {
            overlay = defaultOverlay;
        }
        if (overlayNight == null) {
            overlayNight = secondaryOverlay;
        }
        // Both overlays and handleStationIntent depend on this field, so a caller that skips
        // initOverlays leaves station lookup and marker cleanup switched off.
        dataSource = OfflineStationCollection.getOnlineInstance();
        AirApplication.instance.startRepeatedLoad();
        if (overlay != null) {
            overlay.offlineStations = dataSource;
            overlay.leftEast = true;
        }
        if (overlayNight != null) {
            overlayNight.offlineStations = dataSource;
            overlayNight.leftEast = false;
        }
    }

    /**
     * Types 1, 3, 4, 6 and 8 always count, and type 0 counts only while the system is in night
     * mode. For example, type 0 in day mode gives false and type 0 at night gives true. The result
     * picks the myblue tint rather than LightBlue for the marker and the arrow.
     */
    public static boolean isSatelliteType(int mapTypeBsv) {
        return mapTypeBsv == 1
                || (mapTypeBsv == 0 && AppUtils.isNightMode(null))
                || mapTypeBsv == 8
                || mapTypeBsv == 4
                || mapTypeBsv == 3
                || mapTypeBsv == 6;
    }
    /**
     * Passed as the fallback to getTextSize when the label text size is read.
     */
    private static final int DEFAULT_TEXT_SIZE = 0;
    /**
     * Last applied map type and night flag. updateMapType compares against them so it skips all
     * remote calls when nothing changed and force is false.
     */
    public int mapType = 0;
    public boolean isNight = false;
    public final int layoutId = R.layout.activity_map;
    public GoogleMap googleMapWrapper;
    public MapView mapView;
    public RegionLoader overlay;
    public OfflineStationCollection dataSource;
    /**
     * The station currently marked focused under the sight. updateNavigationArrow moves the focus
     * flag from it to the new arrowStation, so at most one station is focused through this field.
     */
    public GeoPoint clickedStation;
    /**
     * A station that could not be shown yet, because there was no visible region, its data was not
     * loaded or a dialog was in front. refreshAds passes it to setStationVisible again on every
     * refresh.
     */
    public GeoPoint pendingStation;
    /**
     * The nearest station found around the sight in the last arrow update. It is null while a
     * station dialog is showing a station.
     */
    public GeoPoint arrowStation;
    /**
     * The last station passed to showStationDetails with a live map.
     */
    public GeoPoint detailsStation;
    /**
     * arrowTint is the tint currently applied to both arrow images. tintLists caches one list per
     * style, index 0 for satellite-like types and index 1 for the rest, and each list is built the
     * first time it is needed.
     */
    public ColorStateList arrowTint;
    public final ColorStateList[] tintLists = new ColorStateList[2];
    public boolean isSatelliteType = false;
    /**
     * Screen geometry of the sight, in map-view pixels, filled by updateArrowPositions. arrowPoint
     * is the exact center, centerPoint is the same center rounded, arrowRightPoint lies
     * navigationRadius to its right and arrowBottomPoint lies one image height below.
     */
    public final PointF arrowPoint = new PointF();
    public final Point centerPoint = new Point(0, 0);
    public final Point arrowRightPoint = new Point(0, 0);
    public final Point arrowBottomPoint = new Point(0, 0);
    /**
     * Zero until updateArrowPositions reads the dimension resource. While it is zero,
     * isNearNavigationArrow returns false and no direction arrow is drawn.
     */
    public float navigationRadius = 0;
    /**
     * Map positions of arrowRightPoint and centerPoint. The distance between them in km is the
     * search range that updateNavigationArrow uses for stations and for arrow visibility.
     */
    public LatLng arrowRightLatLng;
    public LatLng arrowTipLatLng;
    /**
     * Passed to the tracker's camera moves after a permission result and in setCurrentLocation.
     */
    public final MapScreenshotSaver locationListener = new MapScreenshotSaver(this);
    /**
     * Starts at -1, so no real intent timestamp can match it before the first successful station
     * intent.
     */
    public long lastIntentTime = -1;
    public final MapActivityHolder mapReadyCallback = new MapActivityHolder(this);
    /**
     * Labels drawn by updateNavigationArrow: index 0 is the upper text, index 1 the left station
     * info and index 2 the right station info.
     */
    public final NavigationLabel[] navigationLabels = new NavigationLabel[]{new NavigationLabel(2, false), new NavigationLabel(2, false), new NavigationLabel(2, false)};

    /**
     * Returns quietly while no map is attached. Otherwise it hands a new MapScreenshotSaver to the
     * map as a callback binder in a one-way transaction. A RemoteException is wrapped and then
     * caught by the outer handler, so a failed share is only logged.
     */
    public final void onClickShare() {
        try {
            GoogleMap map = googleMapWrapper;
            if (map == null) {
                return;
            }
            MapScreenshotSaver locationListenerLocal = new MapScreenshotSaver(this);
            try {
                RemoteTransport transport = (GoogleMapDelegateProxy) map.delegate;
                // Wraps the saver in a binder stub so the map side can call it back.
                MapCallbackStub remoteStub = new MapCallbackStub(locationListenerLocal, '\0');
                Parcel parcel = transport.obtainParcel();
                ParcelUtils.writeStrongInterface(parcel, remoteStub);
                // The second argument of the transaction is written as a null binder.
                parcel.writeStrongBinder(null);
                // Hands the callback to the map through remote call 38
                transport.transactOneway(38, parcel);
            } catch (RemoteException throwable) {
                throw new RemoteRuntimeException(throwable);
            }
        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "onClickShare", e);
        }
    }

    /**
     * open the last station
     */
    public final boolean openLastStation(boolean testOnly) {
        String stationKey = AirSettings.getInstance(this).getString("AirStationLast", null);
        if (TextUtils.isEmpty(stationKey)) {
            BsvStorage storage = MapPreferences.getInstance(this);
            stationKey = storage.getString("stationDialog", null);
        }
        if (TextUtils.isEmpty(stationKey)) {
            stationKey = OfflineStationCollection.getDefaultKey(this, 0);
        }
        if (!TextUtils.isEmpty(stationKey)) {
            if (!testOnly) {
                AirQualityActivityTable.startForStation(this, stationKey, null);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        onCreateImpl(savedInstanceState);
    }

    /**
     * The whole setup is wrapped so that any failure is logged with a toast instead of ending the
     * screen. The steps that follow depend on their order: overlays, then the intent, then the
     * layout, then the map request, then the buttons.
     */
    public final void onCreateImpl(Bundle savedInstanceState) {
        MapLocationHelper tracker = locationTracker;
        try {
            // Set before super.onCreate runs.
            adsNeeded = true;
            super.onCreate(savedInstanceState);

            // Must come before handleStationIntent, which returns without a station while
            // dataSource is still null.
            initOverlays();
            handleStationIntent(getIntent());

            activeInstance = this;
            long timeStart = System.currentTimeMillis();
            logLifecycle("onCreate start");
            // Stores 1 for a 24-hour clock and -1 for a 12-hour clock.
            BsvStorage.hourFormatState = DateFormat.is24HourFormat(this) ? 1 : -1;
            // Applies any stored LocationHere position as a mock location before permission is
            // requested. googleMapWrapper has not been assigned in this method, so the tracker
            // gets whatever the field currently holds.
            tracker.setMockLocation(MapPreferences.getInstance(this).getLatLng("LocationHere"), this, googleMapWrapper, false);
            tracker.getLocationPermission(false, this);
            AppLog.trace(LOG_TAG, "onCreate");
            // The station collection can be shared with an earlier map instance, so markers left
            // from before are removed before the new layout is created.
            GeoStationCollection stations = dataSource;
            if (stations != null) {
                stations.removeMarkers();
            }
            // Must come before every findViewById below, because the ids only exist after the
            // layout is inflated.
            setContentView(layoutId);
            MapView view = findViewById(R.id.map);
            mapView = view;
            if (view != null) {
                // A failure in the map view's own onCreate is logged and setup continues, so
                // buttons still get their listeners.
                try {
                    view.onCreate(savedInstanceState);
                } catch (Throwable e) {
                    AppLog.traceError(getLogTag(), "mMapView.onCreate", e);
                }
                MapView mapViewLocal = mapView;
                MapActivityHolder callback = mapReadyCallback;
                // The same checks getMapAsync makes, done here because the request below goes
                // straight to the view's holder.
                Preconditions.checkMainThread("getMapAsync() must be called on the main thread");
                Preconditions.checkNotNull(callback, "callback must not be null.");
                MapViewInitializer wrapper = mapViewLocal.b;
                CallbackRegistry delegate = wrapper.delegate;
                // With a created delegate the request goes through at once. Otherwise the callback
                // waits in the holder's pending list.
                if (delegate != null) {
                    ((MapViewWrapper) delegate).getMapAsync(callback);
                } else {
                    // The map is not created yet; the callback runs once it is
                    wrapper.pendingCallbacks.add(callback);
                }
            }
            // Every button gets a MapButtonClickListener that holds an action code and this
            // activity. Each lookup is null-checked, so a layout without a given button still
            // loads.
            if (findViewById(R.id.title_back) != null) {
                findViewById(R.id.title_back).setOnClickListener(new MapButtonClickListener(5, this));
            }
            if (findViewById(R.id.buttonZoomOut) != null) {
                findViewById(R.id.buttonZoomOut).setOnClickListener(new MapButtonClickListener(9, this));
            }
            if (findViewById(R.id.MapSettingText) != null) {
                findViewById(R.id.MapSettingText).setOnClickListener(new MapButtonClickListener(10, this));
            }
            if (findViewById(R.id.MapSettingMapType) != null) {
                findViewById(R.id.MapSettingMapType).setOnClickListener(new MapButtonClickListener(11, this));
            }
            if (findViewById(R.id.MapSetting) != null) {
                findViewById(R.id.MapSetting).setOnClickListener(new MapButtonClickListener(12, this));
            }
            if (findViewById(R.id.MapSettingNavigation) != null) {
                findViewById(R.id.MapSettingNavigation).setOnClickListener(new MapButtonClickListener(0, this));
            }
            if (findViewById(R.id.MapSettingInfo) != null) {
                findViewById(R.id.MapSettingInfo).setOnClickListener(new MapButtonClickListener(1, this));
            }
            if (findViewById(R.id.buttonHide) != null) {
                findViewById(R.id.buttonHide).setOnClickListener(new MapButtonClickListener(2, this));
            }
            if (findViewById(R.id.buttonZoomIn) != null) {
                findViewById(R.id.buttonZoomIn).setOnClickListener(new MapButtonClickListener(3, this));
            }
            if (findViewById(R.id.textViewLocationRight) != null) {
                findViewById(R.id.textViewLocationRight).setOnClickListener(new MapButtonClickListener(4, this));
            }
            if (findViewById(R.id.textViewLocationLeft) != null) {
                findViewById(R.id.textViewLocationLeft).setOnClickListener(new MapButtonClickListener(6, this));
            }
            if (findViewById(R.id.textViewLocationUp) != null) {
                findViewById(R.id.textViewLocationUp).setOnClickListener(new MapButtonClickListener(7, this));
            }
            if (findViewById(R.id.buttonTakePicture) != null) {
                findViewById(R.id.buttonTakePicture).setOnClickListener(new MapButtonClickListener(8, this));
            }
            // Runs after all listeners are set, so visibility and the sight reflect the stored
            // preferences from the first frame.
            refreshButtons();
            // Marks the map as the last screen used. onStart, onResume and onRestart repeat this.
            MapPreferences.getInstance(this).setLastActivityMap(true);
            logLifecycle("onCreate end time=" + (System.currentTimeMillis() - timeStart));
        } catch (Throwable e) {
            AppLog.traceErrorWithToast(this, getLogTag(), "onCreate", e);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A repeated delivery carrying the same TimeMS as the last shown station is ignored inside
        // handleStationIntent.
        handleStationIntent(intent);
    }

    @Override
    public final void onDestroy() {
        handleDestroy();
    }

    /**
     * Clears activeInstance only while it still points here, so a newer instance that has already
     * registered keeps its reference. It then stops location updates, removes markers and destroys
     * the map delegate. When no map delegate was created, it trims the holder's pending states
     * instead.
     */
    public final void handleDestroy() {
        if (activeInstance == this) activeInstance = null;

        if (locationTracker != null) {
            AppLog.trace(LOG_TAG, "onPause");
            locationTracker.stopLocationUpdates("onPause");
        }
        if (dataSource != null) {
            dataSource.removeMarkers();
        }
        try {
            CallbackHolder lifecycle = mapView.b;
            CallbackRegistry delegate = lifecycle.delegate;
            if (delegate != null) {
                delegate.onDestroy();
            } else {
                lifecycle.dropStatesFrom(1);
            }
        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "onDestroy", e);
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        handlePause();
    }

    /**
     * Location updates stop on every pause. handleResume and onRestart start them again. The map
     * is paused before super.onPause, and any failure, including a missing map view, is logged.
     */
    public final void handlePause() {
        try {
            if (locationTracker != null) {
                AppLog.trace(LOG_TAG, "onPause");
                locationTracker.stopLocationUpdates("onPause");
            }
            CallbackHolder lifecycle = mapView.b;
            CallbackRegistry delegate = lifecycle.delegate;
            if (delegate != null) {
                delegate.onPause();
            } else {
                lifecycle.dropStatesFrom(5);
            }
        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "onPause", e);
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        handleResume();
    }

    /**
     * super.onResume runs first and activeInstance is claimed again. The resume command runs now
     * if the map delegate exists, or is queued by the holder until it does. Live updates restart
     * only when there is no mock location and the tracker already has both a map controller and a
     * location client.
     */
    public final void handleResume() {
        super.onResume();

        activeInstance = this;
        MapPreferences.getInstance(this).setLastActivityMap(true);
        logLifecycle("onResume");
        try {
            CallbackHolder lifecycle = mapView.b;
            lifecycle.runOnDelegateReady(null, new LifecycleCommand(lifecycle, 1));
            if (locationTracker != null) {
                AppLog.trace(LOG_TAG, "onResume");
                // A non-null mock location means the position is fixed, so no live location
                // updates are requested.
                if (locationTracker.mockLatLong == null) {
                    GoogleMap trackedMap = locationTracker.mapController;
                    if (trackedMap != null && locationTracker.fusedLocationClient != null) {
                        locationTracker.startLocationUpdates(this, trackedMap, locationTracker.mapCallback, "onResume");
                    }
                }
            }
        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "onResume", e);
        }
    }

    @Override
    public final void onStart() {
        handleStart();
    }

    /**
     * Like handleResume, but it queues the start command to the map and does not touch location
     * tracking.
     */
    public final void handleStart() {
        super.onStart();

        activeInstance = this;
        try {
            CallbackHolder lifecycle = mapView.b;
            lifecycle.runOnDelegateReady(null, new LifecycleCommand(lifecycle, 0));
        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "onStart", e);
        }
        MapPreferences.getInstance(this).setLastActivityMap(true);
    }

    /**
     * Stops the map, removes markers and swaps the static GeoPoint descriptor and bitmap caches
     * for empty maps. After a restart they are rebuilt on demand, and refreshAds calls
     * refreshMarkers again.
     */
    @Override
    public final void onStop() {
        logLifecycle("onStop started");
        try {
            CallbackHolder lifecycle = mapView.b;
            CallbackRegistry delegate = lifecycle.delegate;
            if (delegate != null) {
                delegate.onStop();
            } else {
                lifecycle.dropStatesFrom(4);
            }
            if (dataSource != null) {
                dataSource.removeMarkers();
            }
            GeoPoint.descriptorCache = new HashMap<>();
            GeoPoint.bitmapCache = new HashMap<>();
        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "onStop", e);
        }
        super.onStop();
    }

    /**
     * Forwarded only when the map delegate exists. There is no queued fallback for low memory.
     */
    @Override
    public final void onLowMemory() {
        try {
            CallbackRegistry delegate = mapView.b.delegate;
            if (delegate != null) {
                delegate.onLowMemory();
            }
        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "onLowMemory", e);
        }
        super.onLowMemory();
    }

    /**
     * With a delegate the map writes its own state. Before the map exists, the holder's saved
     * bundle is copied across, so state restored in onCreate is not lost by a second rotation.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        try {
            CallbackHolder lifecycle = mapView.b;
            CallbackRegistry delegate = lifecycle.delegate;
            if (delegate != null) {
                delegate.saveInstanceState(outState);
            } else {
                Bundle savedState = lifecycle.savedState;
                if (savedState != null) {
                    outState.putAll(savedState);
                }
            }
        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "onSaveInstanceState", e);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Only request code 3001 is handled, and the first permission must be fine location. If
     * granted, the camera moves following followCamera and the location UI is updated. If denied,
     * the camera moves to the last stored location. An empty result array throws inside the try
     * and is only logged.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 String[] permissions,
                                                 int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GoogleMap map = googleMapWrapper;
        MapLocationHelper tracker = locationTracker;
        if (requestCode == 3001) {
            try {
                if (permissions[0].compareTo(Manifest.permission.ACCESS_FINE_LOCATION) != 0) {
                    AppLog.traceError(LOG_TAG, "onRequestPermissionsResult unknown permission " + permissions[0], null);
                    return;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tracker.locationPermissionGranted = true;
                    AppLog.trace(LOG_TAG, "onRequestPermissionsResult permission granted");
                    tracker.moveCamera(map, locationListener, this, tracker.followCamera);
                    tracker.updateLocationUI(this, map);
                    return;
                }
                tracker.locationPermissionGranted = false;
                AppLog.traceError(LOG_TAG, "onRequestPermissionsResult permission denied " + grantResults[0], null);
                tracker.lastLatLong = MapPreferences.getInstance(this).getLastLocation();
                tracker.moveCameraToLastLocation(map, locationListener, this, tracker.followCamera);
            } catch (Throwable e) {
                AppLog.traceError(LOG_TAG, "onRequestPermissionsResult", e);
            }
        }
    }

    /**
     * Repeats the location restart from handleResume, with the same mock and null checks, for a
     * screen coming back from stopped.
     */
    @Override
    public final void onRestart() {
        super.onRestart();
        MapPreferences.getInstance(this).setLastActivityMap(true);
        if (locationTracker != null) {
            AppLog.trace(LOG_TAG, "onResume");
            if (locationTracker.mockLatLong == null) {
                GoogleMap trackedMap = locationTracker.mapController;
                if (trackedMap != null && locationTracker.fusedLocationClient != null) {
                    locationTracker.startLocationUpdates(this, trackedMap, locationTracker.mapCallback, "onResume");
                }
            }
        }
    }

    /**
     * True when the tracked position, or the last known one if there is no marker, projects within
     * half of navigationRadius of the sight center. Example: radius 100, center (300,380),
     * position (330,420) gives hypot(30,40)=50, which is at most 50, so true. With notMock set, a
     * mock location always gives false.
     */
    public final boolean isNearNavigationArrow(ILocationService map, boolean notMock) {
        boolean result = false;
        if ((locationTracker != null) && !(navigationRadius <= 0) && (map != null)) {
            if (notMock && (locationTracker.mockLatLong != null)) {
                return false;
            }
            LatLng latLng = locationTracker.latLngMarker;
            if (latLng == null) {
                latLng = locationTracker.getLastLatLong();
            }
            if (latLng == null) {
                return false;
            }
            Point cur = map.toScreenLocation(latLng);
            if (cur == null) {
                return false;
            }
            double dst = Math.hypot(cur.x - centerPoint.x, cur.y - centerPoint.y);
            if (dst <= navigationRadius / 2) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Reads the stored type and returns without remote calls when the type and night flag are
     * unchanged, unless force is set. Types 0, 7 and 8 load a JSON style: night for type 8, or for
     * type 0 at night, and day otherwise. The rest of the method retints the location marker and
     * sets the KML border color to match.
     */
    public final void updateMapType(boolean force) {
        if (googleMapWrapper == null)
            return;
        int mapTypeBsv = MapPreferences.getInstance(this).getMapBsvType();
        boolean needToApplyNightStyle = (mapTypeBsv == 8) || (mapTypeBsv == 7) || (mapTypeBsv == 0);
        boolean nightMode = (mapTypeBsv == 8) || ((mapTypeBsv == 0) && AppUtils.isNightMode(null));
        boolean needToUpdate = (mapType != mapTypeBsv) || force || (isNight != nightMode);
        if (needToUpdate) {
            mapType = mapTypeBsv;
            isNight = nightMode;
            // Maps the stored type to a Google map type code: 1 becomes 2, 5 becomes 3, 6 becomes
            // 4, and every other type keeps 1. For example, type 8 shows as code 1 with the night
            // style on top.
            int mapTypeGoogle = 1;
            switch (mapTypeBsv) {
                case 1:
                    mapTypeGoogle = 2;
                    break;
                case 5:
                    mapTypeGoogle = 3;
                    break;
                case 6:
                    mapTypeGoogle = 4;
                    break;
            }
            // Remote call 16 sets the map type
            try {
                RemoteTransport transport = (GoogleMapDelegateProxy) googleMapWrapper.delegate;
                Parcel parcel = transport.obtainParcel();
                parcel.writeInt(mapTypeGoogle);
                transport.transactOneway(16, parcel);
            } catch (RemoteException e) {
                throw new RemoteRuntimeException(e);
            }
            boolean isNightSetResult = false;
            if (needToApplyNightStyle) {
                int idResource = nightMode ? R.raw.mapstyle_night : R.raw.mapstyle_day;
                Resources resources = this.getResources();
                // The raw resource is copied in full and decoded as UTF-8 JSON. A read failure is
                // rethrown as NotFoundException carrying the resource id.
                InputStream inputStream = resources.openRawResource(idResource);
                MapStyleOptions style;
                try {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    StreamUtils.copy(inputStream, outputStream, true);
                    byte[] b = outputStream.toByteArray();
                    String styleJson = new String(b, "UTF-8");
                    style = new MapStyleOptions(styleJson);
                } catch (IOException e) {
                    throw new Resources.NotFoundException("Failed to read resource " + idResource + ": " + e.toString());
                }
                // Remote call 91 applies the style and reports whether it was accepted
                try {
                    RemoteTransport transport = (GoogleMapDelegateProxy) googleMapWrapper.delegate;
                    Parcel parcel = transport.obtainParcel();
                    ParcelUtils.writeParcelable(parcel, style);
                    Parcel reply = transport.transact(91, parcel);
                    // A non-zero reply means the map accepted the style. It is only used in the
                    // trace line below.
                    isNightSetResult = reply.readInt() != 0;
                    reply.recycle();
                } catch (RemoteException e) {
                    throw new RemoteRuntimeException(e);
                }
            }
            boolean bMapSatellite = isSatelliteType(mapTypeBsv);
            // Only a non-zero color that differs from the stored tint triggers a change. The
            // marker is then removed and re-added at the last position, so its new color takes
            // effect.
            int markerColor = getResources().getColor(bMapSatellite ? R.color.myblue : R.color.LightBlue);
            if (locationTracker != null) {
                GoogleMap googleMapWrapperLocal = googleMapWrapper;
                if ((markerColor != locationTracker.markerTint) && (markerColor != 0)) {
                    locationTracker.markerTint = markerColor;
                    LatLng lastLatLong = locationTracker.getLastLatLong();
                    if ((locationTracker.marker != null) && (googleMapWrapperLocal != null) && (lastLatLong != null)) {
                        // remove and add again
                        locationTracker.addMarker(null, null, null);
                        locationTracker.addMarker(googleMapWrapperLocal, this, lastLatLong);
                    }
                }
            }
            if (googleMapWrapper != null) {
                // Types 0 and 5 leave the color at 0, and every other type gives white. With color
                // 0 and no current parser, nothing is created.
                int colorKML = 0;
                if (mapTypeBsv != 0 && mapTypeBsv != 5) {
                    colorKML = mapTypeBsv == 5 ? Color.BLACK : Color.WHITE;
                }
                try {
                    // force drops the current parser, so a new one is built with the new color
                    // whenever that color is non-zero.
                    if (force)
                        KmlFileParser.current = null;
                    KmlFileParser current = KmlFileParser.current;
                    if ((current != null) || (colorKML != 0)) {
                        if (current == null)
                            KmlFileParser.current = new KmlFileParser(colorKML, this);
                        else
                            current.setColor(colorKML, true);
                    }
                } catch (Throwable throwable) {
                    AppLog.traceError("KMLFile", "KMLFile setUSAStateBorders", throwable);
                }
            }
            AppLog.trace(getLogTag(), "refreshMapType mapType=" + mapTypeBsv + " isNight=" + nightMode + " isNightSetResult=" + isNightSetResult + " bMapSatellite=" + bMapSatellite);
        }
    }

    /**
     * Redraws the sight on every refresh. It first refreshes screen geometry, then stores whether
     * the position is near the sight, and it writes that preference only when the cached 0/1 value
     * changes. If the sight is turned off, all eight related views are hidden and the method
     * returns. Otherwise it applies the tint, recomputes the labels, the arrow and station focus,
     * and then writes label text and size.
     */
    public final void updateNavigationArrow(ILocationService map) {
        final Point arrowCenter = centerPoint;
        final NavigationLabel[] labels = navigationLabels;
        try {
            if ((googleMapWrapper == null) || (map == null)) {
                return;
            }
            updateArrowPositions(map);

            if (locationTracker != null) {
                boolean showLocationTracker = isNearNavigationArrow(map, true);
                locationTracker.needToSetCurrentLocationOnLocationCallback = showLocationTracker;
                MapPreferences mapPreferences = MapPreferences.getInstance(this);
                if (mapPreferences.cachedMapType != (showLocationTracker ? 1 : 0)) {
                    mapPreferences.cachedMapType = showLocationTracker ? 1 : 0;
                    mapPreferences.putBoolean("NeedToSetCurrentLocation", showLocationTracker);
                }
            }

            boolean showLocation = MapPreferences.getInstance(this).getBoolean("LocationSightVisibility", true);
            if (!showLocation) {
                setVisibilityById(R.id.imageViewLocationSighting, View.INVISIBLE);
                setVisibilityById(R.id.imageViewLocation, View.INVISIBLE);
                setVisibilityById(R.id.textViewLocationUp, View.INVISIBLE);
                setVisibilityById(R.id.textViewLocationRight, View.INVISIBLE);
                setVisibilityById(R.id.textViewLocationLeft, View.INVISIBLE);
                setVisibilityById(R.id.textViewLocationUpBackground, View.INVISIBLE);
                setVisibilityById(R.id.textViewLocationLeftBackground, View.INVISIBLE);
                setVisibilityById(R.id.textViewLocationRightBackground, View.INVISIBLE);
                return;
            }

            ImageView imageView = findViewById(R.id.imageViewLocationSighting);
            ImageView imageViewLocation = findViewById(R.id.imageViewLocation);
            if ((imageView == null) || (googleMapWrapper == null) || (mapView == null) || (imageViewLocation == null)) {
                return;
            }
            boolean isSatellite = isSatelliteType(MapPreferences.getInstance(this).getMapBsvType());
            // Retints only when the satellite style flips or no tint was applied yet, reusing the
            // cached list for that style.
            if (isSatellite != isSatelliteType || arrowTint == null) {
                ColorStateList colorStateList = tintLists[isSatellite ? 0 : 1];
                if (colorStateList == null) {
                    int tintColor = getResources().getColor(isSatellite ? R.color.myblue : R.color.LightBlue);
                    colorStateList = AppUtils.getColorStateList(tintColor);
                    tintLists[isSatellite ? 0 : 1] = colorStateList;
                }
                if (colorStateList != null) {
                    isSatelliteType = isSatellite;
                    arrowTint = colorStateList;
                    imageView.setImageTintList(arrowTint);
                    imageViewLocation.setImageTintList(arrowTint);
                    AppLog.trace(getLogTag(), "refreshNavigationArrow set ColorStateList=" + isSatellite);
                }
            }

            // All three labels start disabled each time, so a label only shows if its update below
            // enables it again.
            labels[0].enabled = false;
            labels[1].enabled = false;
            labels[2].enabled = false;

            boolean arrowVisible = false;
            if (navigationRadius > 0) {
                // Search and visibility range: the km distance from the sight center to a point
                // navigationRadius pixels to its right.
                double rangeKmRadius = GeoPoint.distanceKm(arrowRightLatLng.longitude, arrowRightLatLng.latitude, arrowTipLatLng.longitude, arrowTipLatLng.latitude);
                LatLng lastLatLong = locationTracker.getLastLatLong();
                if (lastLatLong != null) {
                    double centerX = arrowCenter.x;
                    double centerY = arrowCenter.y;
                    double angle = Double.NaN;
                    try {
                        Point cur = map.toScreenLocation(lastLatLong);
                        if (cur != null) {
                            do {
                                if (!Double.isNaN(Double.NaN)) {
                                    double dst = Math.hypot(cur.y - centerY, cur.x - centerX);
                                    if (Double.isNaN(dst) || (dst <= Double.NaN)) {
                                        break;
                                    }
                                }
                                // atan2 gives 0 degrees for screen-right. Adding 90 turns that
                                // into a rotation where 0 means up. Example: a position straight
                                // right of center gives 0+90=90, so the arrow points right. A
                                // position straight above gives -90+90=0.
                                double radians = Math.atan2(cur.y - centerY, cur.x - centerX);
                                if (!Double.isNaN(radians)) {
                                    angle = (radians * 180 / Math.PI) + 90.0;
                                }
                            } while (false);
                        }
                    } catch (Throwable throwable) {
                        // do not fail because of this code
                    }
                    double diff;
                    if (arrowTipLatLng == null) {
                        diff = Double.NaN;
                    } else {
                        diff = GeoPoint.distanceKm(lastLatLong.longitude, lastLatLong.latitude, arrowTipLatLng.longitude, arrowTipLatLng.latitude);
                    }
                    String secondLineText = null;
                    AirStationDialog stationDialog = AirStationDialog.current;
                    GeoPoint dialogStation = (stationDialog == null) ? null : stationDialog.station;
                    GeoStationCollection stations = dataSource;
                    // No station is searched while a station dialog shows a station. Otherwise the
                    // nearest one within half the range around the sight is used, falling back to
                    // a search around the point below the image.
                    if ((dialogStation == null) && (stations != null)) {
                        arrowStation = stations.getNearestStation(arrowTipLatLng, rangeKmRadius / 2);
                        if (arrowStation == null)
                            arrowStation = dataSource.getNearestStation(map.fromScreenLocation(arrowBottomPoint), rangeKmRadius / 2);
                    } else {
                        arrowStation = null;
                    }
                    // The arrow is shown only when the position is more than a third of the range
                    // away. Example: range 3 km and distance 1.5 km shows it, while 0.9 km hides
                    // it and leaves only the station name.
                    if (!Double.isNaN(diff) && (diff > rangeKmRadius / 3) && !Double.isNaN(angle)) {
                        imageViewLocation.setRotation((float) angle);
                        arrowVisible = true;
                        secondLineText = GeoPoint.formatDistance(this, diff);
                    }
                    String stationName = arrowStation == null ? null : arrowStation.getName();
                    // The upper line is the distance, then the station name, joined by a comma.
                    // Either part alone is used when the other is empty.
                    if (TextUtils.isEmpty(secondLineText)) {
                        secondLineText = stationName;
                    } else if (!TextUtils.isEmpty(stationName)) {
                        secondLineText += ", " + stationName;
                    }
                    labels[0].update(this, secondLineText);
                    GeoPoint leftStation = arrowStation;
                    // The right label is updated only when updating the left label returns true.
                    if (labels[1].update(leftStation, leftStation == null ? null : leftStation.getMapInfo(this, 0, getResources()))) {
                        GeoPoint rightStation = arrowStation;
                        labels[2].update(rightStation, rightStation == null ? null : rightStation.getMapInfo(this, 1, getResources()));
                    }
                    if (labels[1].enabled && (labels[1].value != null) && (labels[1].text != null)) {
                        NavigationLabel rightLabel = labels[2];
                    }
                }
            }

            // Hands the focused flag from the previous station to the new one and sets needsUpdate
            // on each station whose flag changed. When no station is under the sight, the previous
            // one loses focus and clickedStation becomes null.
            if ((arrowStation != null)) {
                if (clickedStation != null) {
                    if (!clickedStation.hasSameKey(arrowStation)) {
                        if (clickedStation.focused) {
                            clickedStation.focused = false;
                            clickedStation.needsUpdate = true;
                        }
                        if (!arrowStation.focused) {
                            arrowStation.focused = true;
                            arrowStation.needsUpdate = true;
                        }
                        clickedStation = arrowStation;
                    }
                } else {
                    if (!arrowStation.focused) {
                        arrowStation.focused = true;
                        arrowStation.needsUpdate = true;
                    }
                    clickedStation = arrowStation;
                }
            } else if (clickedStation != null) {
                if (clickedStation.focused) {
                    clickedStation.focused = false;
                    clickedStation.needsUpdate = true;
                }
                clickedStation = null;
            }
            imageViewLocation.setVisibility(arrowVisible ? View.VISIBLE : View.INVISIBLE);
            imageView.setVisibility(View.VISIBLE);
            // The stored text size is applied to all three labels after their text is set.
            int textSize = BsvStorage.getInstance(this).getTextSize(DEFAULT_TEXT_SIZE);

            updateLabel(R.id.textViewLocationUp, R.id.textViewLocationUpBackground, labels[0]);
            updateLabel(R.id.textViewLocationLeft, R.id.textViewLocationLeftBackground, labels[1]);
            updateLabel(R.id.textViewLocationRight, R.id.textViewLocationRightBackground, labels[2]);
            float textSizeValue = textSize;
            setTextSizeSafe(findViewById(R.id.textViewLocationUp), textSizeValue);
            setTextSizeSafe(findViewById(R.id.textViewLocationLeft), textSizeValue);
            setTextSizeSafe(findViewById(R.id.textViewLocationRight), textSizeValue);
        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "refreshNavigationArrow", e);
        }
    }

    /**
     * Shows the label only when it is enabled and has both a value and text. The previous text is
     * passed along with the new text before it is remembered. In every other case the views are
     * cleared and the label is fully reset, so stale text cannot come back.
     */
    public final void updateLabel(int textViewId, int backgroundId, NavigationLabel label) {
        if (label.enabled && (label.value != null)) {
            String text = (String) label.text;
            if (text != null) {
                updateTextAndVisibility(textViewId, backgroundId, text, (String) label.lastText);
                label.lastText = text;
                return;
            }
        }
        updateTextAndVisibility(textViewId, backgroundId, null, null);
        label.text = null;
        label.lastText = null;
        label.value = null;
        label.enabled = false;
    }

    /**
     * Anchors the dialog at the station's screen position, or at no position when the station has
     * no coordinates. Returns null when the station or map is missing, or when creating the dialog
     * throws.
     */
    public final AirStationDialog showStationDetails(GeoPoint station) {
        AirStationDialog dlg = null;
        if (station != null && (googleMapWrapper != null)) {
            detailsStation = station;
            try {
                LatLng latLng = station.getLatLng();
                Point pt = latLng == null ? null : googleMapWrapper.getProjection().toScreenLocation(latLng);
                dlg = AirStationDialog.create(this, station, pt);
            } catch (Throwable e) {
                AppLog.traceError(getLogTag(), "runDialogDetails", e);
            }
        }
        return dlg;
    }

    /**
     * Reapplies the stored LocationHere mock, with the last argument true, then moves the camera
     * to the resulting position following it. That position is stored as MapPosition, so the map
     * reopens there.
     */
    public final void setCurrentLocation() {
        MapLocationHelper tracker = locationTracker;
        try {
            if (googleMapWrapper == null) {
                AppLog.trace(getLogTag(), "setCurrentLocationTo failed. map is null");
                return;
            }

            tracker.setMockLocation(MapPreferences.getInstance(this).getLatLng("LocationHere"), this, googleMapWrapper, true);
            LatLng loc = tracker.moveCamera(googleMapWrapper, locationListener, this, true);
            MapPreferences.getInstance(this).putLatLng("MapPosition", loc);
            AppLog.trace(getLogTag(), "setCurrentLocationTo " + GeoPoint.formatLatLng(loc));
        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "setCurrentLocation", e);
        }
    }

    /**
     * A TimeMS of 0 is always processed. A non-zero stamp is skipped only when it equals the last
     * one that was shown. The stamp is recorded only after the station is actually shown, so an
     * intent that failed can run again with the same stamp. Example: 5000 succeeds, and a
     * redelivered 5000 is then ignored.
     */
    public final void handleStationIntent(Intent intent) {
        GeoPoint point = null;
        if (intent != null) {
            long timeStamp = intent.getLongExtra("TimeMS", 0);
            if (timeStamp == 0 || (timeStamp != lastIntentTime)) {
                GeoStationCollection stationsLocal = dataSource;
                if (stationsLocal != null) {
                    point = stationsLocal.getStationFromIntent(intent, null, this);
                }
                if (point != null && setStationVisible(point)) {
                    if (timeStamp != 0) {
                        lastIntentTime = timeStamp;
                    }
                    AppLog.trace(getLogTag(), "setStationVisible  bsvGeoPoint=" + point.toString() + " return true.");
                    return;
                }
                AppLog.trace(getLogTag(), "setStationVisible  return false.");
            }
        }
    }

    @Override
    public String getLogTag() {
        return "AirQualityActivityMap";
    }

    /**
     * Shows a station only when its data is valid and neither an undismissed what's-new dialog nor
     * an enabled ad label source is in front. Success needs a laid-out map; until then the station
     * is kept in pendingStation. When blocked or invalid, it asks the station to reload and keeps
     * it pending for refreshAds.
     */
    public final boolean setStationVisible(GeoPoint station) {
        if (station == null) {
            return false;
        }

        try {
            boolean isWhatsNewActive = false;
            if (loadWidgetData) {
                BaseDialogFragment dialog = whatsNewDialog;
                if (dialog != null) {
                    try {
                        isWhatsNewActive = !dialog.dismissed;
                    } catch (Throwable e) {
                        AppLog.traceError(getLogTag(), "isBsvDialogWhatNewsActive", e);
                        isWhatsNewActive = false;
                    }
                }
            }
            if (!isWhatsNewActive) {
                AdBanner adBanner = ads;
                if (adBanner != null) {
                    try {
                        BsvCallbacks loader = adBanner.labelSource;
                        isWhatsNewActive = (loader == null) ? false : loader.isEnabled();
                    } catch (Throwable e) {
                        AppLog.traceError(getLogTag(), "isBsvDialogWhatNewsActive", e);
                        isWhatsNewActive = false;
                    }
                }
            }

            boolean isValidGeoPointAndKey = station.isDataValid();
            if (isValidGeoPointAndKey && !isWhatsNewActive) {
                String text = "setStationVisible station=" + station.key + " isValidGeoPointAndKey=" + isValidGeoPointAndKey + " whatsNewActive=" + isWhatsNewActive;

                GoogleMap googleMapWrapper = this.googleMapWrapper;
                ILocationService map = googleMapWrapper == null ? null : googleMapWrapper.getProjection();
                VisibleRegion state = map == null ? null : map.getVisibleRegion();
                LatLngBounds bounds = state == null ? null : state.latLngBounds;
                LatLng northeast = bounds == null ? null : bounds.northeast;
                LatLng southwest = bounds == null ? null : bounds.southwest;
                // A region with all four corner values at zero is treated the same as no region.
                if ((northeast != null)
                        && (southwest != null)
                        && (northeast.latitude == 0)
                        && (northeast.longitude == 0)
                        && (southwest.latitude == 0)
                        && (southwest.longitude == 0)) {
                    northeast = null;
                    southwest = null;
                }
                if ((this.googleMapWrapper == null || map == null || state == null || bounds == null) || ((northeast == null) || (southwest == null))) {
                    pendingStation = station;
                    AppLog.trace(getLogTag(), "setStationVisible will not set. visibleRegion is null. station=" + station.key);
                    return false;
                }

                // Cleared before showing, so the next refreshAds does not open the same station
                // again.
                pendingStation = null;

                // Move camera if the station is outside the visible area
                final LatLng coord = station.getLatLng();
                // Only stations outside the visible bounds move the camera. Stations already on
                // screen keep the current view.
                if (coord != null) {
                    if (!bounds.contains(coord)) {
                        this.googleMapWrapper.moveCamera(CameraUpdateFactory.newLatLng(coord));
                        text += " move camera.";
                    }
                } else {
                    text += " null latLng ";
                }
                if (coord != null && station.marker == null && station.addMarker(getResources(), this.googleMapWrapper, this) != null) {
                    text += " addMarker.";
                }
                AppLog.trace(getLogTag(), text);
                // True only when a details dialog was actually created.
                return showStationDetails(station) != null;
            }
            // Runs both for invalid data and for a station blocked by a dialog, and the station
            // stays pending in both cases.
            station.refreshFromInternet(this, true, null);
            pendingStation = station;

            AppLog.trace(getLogTag(), "setStationVisible will not set. station=" + station.key + " loaded=" + isValidGeoPointAndKey + " whatsNewActive=" + isWhatsNewActive);
        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "setStationVisible", e);
        }
        return false;
    }

    /**
     * Only labels with text and a GeoPoint value open details. Any other value is ignored.
     */
    public final void onLabelClicked(NavigationLabel label) {
        if ((label != null) && label.enabled) {
            Object value = label.value;
            if ((value != null) && (label.text != null) && (value instanceof GeoPoint)) {
                showStationDetails((GeoPoint) value);
            }
        }
    }

    /**
     * Zooms in or out by a factor of 1.1 within the zoom limits of the map.
     */
    public final void zoomMap(boolean zoomPlus) {
        // Zooming in also checks beforehand whether the position sits near the sight, and if so
        // recenters on it afterward. Each step multiplies or divides by 1.1 and clamps to the
        // map's own limits. Example: zoom 10 becomes 11 going in, or 9.09 going out. The new zoom
        // is stored, and any failure is shown as a toast.
        final GoogleMap googleMap = googleMapWrapper;
        if (googleMap == null) {
            return;
        }
        try {
            float currentZoom = googleMap.getCameraPosition().zoom;
            boolean currentLocationNeeded = false;
            if (zoomPlus) {
                currentLocationNeeded = isNearNavigationArrow(googleMapWrapper.getProjection(), false);
            }
            float newZoom;
            if (zoomPlus) {
                float maxZoom;
                // Remote call 2 reads the maximum zoom level
                try {
                    RemoteTransport transport = (GoogleMapDelegateProxy) googleMapWrapper.delegate;
                    Parcel reply = transport.transact(2, transport.obtainParcel());
                    maxZoom = reply.readFloat();
                    reply.recycle();
                } catch (RemoteException e) {
                    throw new RemoteRuntimeException(e);
                }
                newZoom = currentZoom * 1.1f;
                if (newZoom > maxZoom) {
                    newZoom = maxZoom;
                }
            } else {
                float minZoom;
                // Remote call 3 reads the minimum zoom level
                try {
                    RemoteTransport transport = (GoogleMapDelegateProxy) googleMapWrapper.delegate;
                    Parcel reply = transport.transact(3, transport.obtainParcel());
                    minZoom = reply.readFloat();
                    reply.recycle();
                } catch (RemoteException e) {
                    throw new RemoteRuntimeException(e);
                }
                newZoom = currentZoom / 1.1f;
                if (newZoom < minZoom) {
                    newZoom = minZoom;
                }
            }
            ObjectWrapper cameraUpdate;
            try {
                // Builds a camera update for newZoom through the factory's transaction 4 and wraps
                // the returned binder. The factory must already be initialized.
                RemoteTransport factory = CameraUpdateFactory.delegate;
                Preconditions.checkNotNull(factory, "CameraUpdateFactory is not initialized");
                Parcel parcel = factory.obtainParcel();
                parcel.writeFloat(newZoom);
                Parcel reply = factory.transact(4, parcel);
                cameraUpdate = ObjectWrapperFactory.asInterface(reply.readStrongBinder());
                reply.recycle();
                Preconditions.checkNotNull(cameraUpdate);
            } catch (RemoteException e) {
                throw new RemoteRuntimeException(e);
            }
            // Remote call 4 moves the camera
            try {
                RemoteTransport transport = (GoogleMapDelegateProxy) googleMapWrapper.delegate;
                Parcel parcel = transport.obtainParcel();
                ParcelUtils.writeStrongInterface(parcel, cameraUpdate);
                transport.transactOneway(4, parcel);
            } catch (RemoteException e) {
                throw new RemoteRuntimeException(e);
            }
            // Recenters after the zoom so the tracked position stays under the sight.
            if (currentLocationNeeded) {
                setCurrentLocation();
            }
            MapPreferences.getInstance(this).putMapZoom(newZoom);
        } catch (Throwable throwable) {
            AppLog.traceErrorWithToast(this, getLogTag().concat(" onClick plus"), null, throwable);
        }
    }

    /**
     * Applies the MapButtonsVisibility preference. buttonHide takes the opposite state so the
     * buttons can be restored. Zoom-out and info use INVISIBLE, so they keep their space, while
     * the rest use GONE. title_back also needs a station to go back to. The method then redraws
     * the sight.
     */
    public final void refreshButtons() {
        try {
            boolean buttonsVisible = MapPreferences.getInstance(this).getBoolean("MapButtonsVisibility", true);
            setVisibilityById(R.id.buttonZoomIn, buttonsVisible ? View.VISIBLE : View.GONE);

            setVisibilityById(R.id.buttonHide, buttonsVisible ? View.GONE : View.VISIBLE);

            setVisibilityById(R.id.MapSettingNavigation, buttonsVisible ? View.VISIBLE : View.GONE);

            setVisibilityById(R.id.MapSetting, buttonsVisible ? View.VISIBLE : View.GONE);
            setVisibilityById(R.id.MapSettingMapType, buttonsVisible ? View.VISIBLE : View.GONE);
            setVisibilityById(R.id.buttonZoomOut, buttonsVisible ? View.VISIBLE : View.INVISIBLE);
            setVisibilityById(R.id.MapSettingInfo, buttonsVisible ? View.VISIBLE : View.INVISIBLE);
            setVisibilityById(R.id.MapSettingText, buttonsVisible ? View.VISIBLE : View.GONE);

            setVisibilityById(R.id.title_back, (buttonsVisible && openLastStation(true)) ? View.VISIBLE : View.GONE);

            updateNavigationButtonVisibility();

            updateNavigationArrow(googleMapWrapper == null ? null : googleMapWrapper.getProjection());

        } catch (Throwable throwable) {
            AppLog.traceError(getLogTag(), "refreshButtons", throwable);
        }
    }

    /**
     * The button is shown only when overlay, or failing that overlayNight, has a non-empty region
     * key.
     */
    public final void updateNavigationButtonVisibility() {
        View buttonTakePicture = findViewById(R.id.buttonTakePicture);
        if (buttonTakePicture == null) {
            return;
        }
        String regionKey = overlay == null ? null : overlay.regionKey;
        if (TextUtils.isEmpty(regionKey)) {

            RegionLoader overlayNightLocal = overlayNight;
            regionKey = overlayNightLocal == null ? null : overlayNightLocal.regionKey;
        }
        boolean hasRegion = !TextUtils.isEmpty(regionKey);
        buttonTakePicture.setVisibility(hasRegion ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs on each refresh. It retries pendingStation and reapplies the map type if it changed. It
     * then refreshes both overlays for the visible bounds as west, north, east and south, and
     * redraws markers and KML. A null pending station returns false at once.
     */
    @Override
    public final void refreshAds() {
        super.refreshAds();
        try {
            updateNavigationButtonVisibility();

            ILocationService map = googleMapWrapper == null ? null : googleMapWrapper.getProjection();

            updateNavigationArrow(map);

            setStationVisible(pendingStation);

            // The share button is shown only while selectedStation is non-zero.
            boolean isSharingVisible = (selectedStation != 0) && (selectedStation != 0);
            setVisibilityById(R.id.buttonShare, isSharingVisible ? View.VISIBLE : View.GONE);

            updateMapType(false);

            VisibleRegion state = map == null ? null : map.getVisibleRegion();
            LatLngBounds bounds = state == null ? null : state.latLngBounds;
            if (bounds != null) {
                LatLng northeast = bounds.northeast;
                LatLng southwest = bounds.southwest;

                View viewMap = mapView;

                int widthMap = (viewMap == null) ? 0 : viewMap.getWidth();
                int heightMap = (viewMap == null) ? 0 : viewMap.getHeight();
                int cellHeight = (overlay == null) ? 0 : getResources().getDimensionPixelSize(R.dimen.OverlayHeightPoints);
                int cellWidth = (overlay == null) ? 0 : getResources().getDimensionPixelSize(R.dimen.OverlayWidthPoints);

                // Grid size in overlay cells. Example: a 1080 px wide map with 54 px cells gives
                // 20 columns. A missing map, missing overlay or zero size gives 0, which is sent
                // as 20.
                int w = (widthMap <= 0 || cellWidth <= 0) ? 0 : widthMap / cellWidth;
                int h = (heightMap <= 0 || cellHeight <= 0) ? 0 : heightMap / cellHeight;

                if (overlay != null)
                    overlay.refresh(this,
                            southwest.longitude, northeast.latitude, northeast.longitude, southwest.latitude,
                            w > 0 ? w : 20,
                            h > 0 ? h : 20);
                if (overlayNight != null)
                    overlayNight.refresh(this,
                            southwest.longitude, northeast.latitude, northeast.longitude, southwest.latitude,
                            w > 0 ? w : 20,
                            h > 0 ? h : 20);
                if (dataSource != null) {
                    dataSource.refreshMarkers(getResources(), googleMapWrapper, this);
                }
            }
            KmlFileParser.render(googleMapWrapper);
            View adView = this.findViewById(R.id.adView);
            Insets size = adCallback;
            setWidthAndHeightPixels(adView, size == null ? 0 : size.left, size == null ? 0 : size.top);

        } catch (Throwable throwable) {
            AppLog.traceError(getLogTag(), "refresh", throwable);
        }

    }

    /**
     * Must run before the sight math in updateNavigationArrow, because it sets navigationRadius
     * and every sight point. The centers use integer division before subtracting the map offset.
     * Example: image top 300 and bottom 361 give 330, and with a map top of 50 that makes y = 280.
     */
    public final void updateArrowPositions(ILocationService map) {
        if ((map == null) || (mapView == null)) {
            return;
        }
        ImageView imageView = findViewById(R.id.imageViewLocation);
        if (imageView == null) {
            return;
        }
        double top = mapView.getTop();
        double left = mapView.getLeft();

        int marginTop = imageView.getTop();
        int marginBottom = imageView.getBottom();
        double y = (marginTop + marginBottom) / 2 - top;

        int marginLeft = imageView.getLeft();
        int marginRight = imageView.getRight();
        double x = (marginLeft + marginRight) / 2 - left;

        int height = imageView.getHeight();

        arrowPoint.x = (float) x;
        arrowPoint.y = (float) y;

        centerPoint.set(Math.round(arrowPoint.x), Math.round(arrowPoint.y));

        // The map position under the sight center. Stations are searched around it and the
        // distance shown is measured to it.
        arrowTipLatLng = map.fromScreenLocation(centerPoint);

        navigationRadius = getResources().getDimension(R.dimen.navigationRadius);
        arrowRightPoint.set(Math.round(Math.round(arrowPoint.x + navigationRadius)), Math.round(arrowPoint.y));
        // One image height below the center. It is used as the fallback point when no station lies
        // near the center.
        arrowBottomPoint.set(Math.round(arrowPoint.x), Math.round((float) (y + height)));

        arrowRightLatLng = map.fromScreenLocation(arrowRightPoint);

        if ((arrowRightLatLng != null) && (arrowTipLatLng != null)) {
            // A tenth of the longitude difference between the right point and the tip, clamped to
            // 0.000001..0.01. Example: 0.02 gives 0.002. This static value is shared by all
            // trackers.
            double minDistance = Math.abs(arrowRightLatLng.longitude - arrowTipLatLng.longitude) / 10;
            if (minDistance <= 0.000001) {
                minDistance = 0.000001;
            } else if (minDistance > 0.01) {
                minDistance = 0.01;
            }
            MapLocationHelper.minDistanceForIsSame = minDistance;
        }

    }

}
