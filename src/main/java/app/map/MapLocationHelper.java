/*
 * Keeps a single marker for the user's position on a GoogleMap and moves the camera there.
 * getLocationPermission checks or requests fine-location permission and creates the
 * FusedLocationProviderClient. moveCamera needs that client when no mock is set: it then runs a
 * one-shot location task handled by MoveCameraListener and starts repeating updates through
 * LocationUpdateCallback, or falls back to the last location saved in MapPreferences. A non-null
 * mockLatLong overrides all of this: updates stop, and the camera and marker use the mock point.
 * addMarker creates, moves or removes the marker, and latLngMarker tracks its position.
 */
package app.map;

import app.remote.RemoteRuntimeException;

import app.dialog.AppLog;

import apiclient.ApiSettings;
import apiclient.NoApiOptions;
import app.parcel.MarkerDelegateProxy;
import app.parcel.ParcelUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import features.LocationFeatures;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import app.binder.RemoteTransport;
import locationchecks.PriorityCheck;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.UiSettings;
import androidx.core.app.ActivityCompat;
import app.delegate.UiSettingsDelegateProxy;
import taskcall.TaskCallBuilder;
import com.google.android.gms.tasks.Task;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.galrarel.bsvairqualitylib.AirQualityActivityMap;
import com.galrarel.bsvairqualitylib.R;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;

/**
 * Shows the user location (or a mock location) as a marker on the map.
 */
public final class MapLocationHelper {
    private static final String TAG = "BsvLocationMap";
    /**
     * Tolerance in degrees applied separately to each axis by isSameLocation. It is static and
     * mutable, so it is shared by every instance.
     */
    public static double minDistanceForIsSame = 0.00001d;

    /**
     * Cached last position, loaded lazily from MapPreferences.getLastLocation when null.
     */
    public LatLng lastLatLong;
    public boolean lastLatLongIsNull;
    public Location lastKnownLocation;
    /**
     * A non-null value means updates are registered; startLocationUpdates and stopLocationUpdates
     * use it as their running flag.
     */
    public LocationUpdateCallback locationCallback;
    public boolean locationPermissionGranted;
    /**
     * Counts permission attempts. After the first one, getLocationPermission tries again only when
     * asked to follow the camera.
     */
    public int locationPermissionCount;
    public FusedLocationProviderClient fusedLocationClient;
    public boolean needToSetCurrentLocationOnLocationCallback;

    /**
     * When non-null, this overrides the device location in every method of this class.
     */
    public LatLng mockLatLong;
    public MapScreenshotSaver mapCallback;
    public boolean followCamera;
    /**
     * Zero leaves the marker drawable untinted.
     */
    public int markerTint;
    public GoogleMap mapController;


    public Marker marker;
    public LatLng latLngMarker;


    /**
     * Arguments are longitude first, then latitude. The check is inclusive per axis: with a
     * tolerance of 0.00001, a longitude difference of 0.000008 and a latitude difference of 0
     * counts as the same. A null point is never the same.
     */
    public static boolean isSameLocation(double lng, double lat, LatLng latLng, double parDiff) {
        if (latLng == null)
            return false;
        return (Math.abs(lng - latLng.longitude) <= parDiff) && (Math.abs(lat - latLng.latitude) <= parDiff);
    }

    public Marker addMarker(GoogleMap googleMap, Context context, LatLng parLocation) {

        try {
            // A null location with an existing marker removes it. A null location with no marker
            // falls through to the next check and returns null.
            if ((marker != null) && (parLocation == null)) {
                // removes the marker through its remote delegate
                try {
                    // If the transaction fails, the outer catch returns before marker and
                    // latLngMarker are cleared, so both stay set.
                    RemoteTransport proxy = (MarkerDelegateProxy) marker.delegate;
                    proxy.transact(1, proxy.obtainParcel());
                } catch (RemoteException e) {
                    throw new RemoteRuntimeException(e);
                }
                marker = null;
                latLngMarker = null;
                AppLog.trace(TAG, "addMarker removed marker");
                return null;
            }

            if ((googleMap == null) || (parLocation == null))
                return null;

            if ((latLngMarker != null) && (marker != null)) {
                // A position within minDistanceForIsSame of the current one returns the existing
                // marker without any remote call.
                if (isSameLocation(latLngMarker.longitude, latLngMarker.latitude, parLocation, minDistanceForIsSame))
                    return marker;

                AppLog.trace(TAG, "addMarker set new position " + parLocation);
                // moves the marker through its remote delegate
                try {
                    RemoteTransport proxy = (MarkerDelegateProxy) marker.delegate;
                    Parcel parcel = proxy.obtainParcel();
                    ParcelUtils.writeParcelable(parcel, parLocation);
                    proxy.transact(3, parcel);
                } catch (RemoteException e) {
                    throw new RemoteRuntimeException(e);
                }
                // The move path keeps the existing icon, so changing between the green and red
                // icon needs a remove followed by a new add.
                latLngMarker = parLocation;
                return marker;
            }

            // The icon is drawn square at the dimension plus one pixel.
            int size = context.getResources().getDimensionPixelSize(R.dimen.map_location_size) + 1;
            int color = markerTint;
            // A green drawable marks a real location and a red one a mock location.
            int id = (mockLatLong == null) ? R.drawable.location_green : R.drawable.location_red;
            final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            final Drawable shape = context.getDrawable(id);
            if (shape != null) {
                shape.setBounds(0, 0, size, size);
                if (color != 0)
                    shape.setTint(color);
                shape.draw(canvas);
            }

            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position = parLocation;
            markerOptions.alpha = 0.8f;
            markerOptions.zIndex = 0;
            markerOptions.icon = icon;
            // Anchors at (0.5, 0.5) center the icon on the position instead of placing its bottom
            // edge there.
            markerOptions.anchorU = 0.5f;
            markerOptions.anchorV = 0.5f;

            marker = googleMap.addMarker(markerOptions);
            latLngMarker = parLocation;
            AppLog.trace(TAG, "addMarker OK " + latLngMarker);
            return marker;
        } catch (Throwable e) {
            AppLog.traceError(TAG, "addMarker", e);
        }
        // After an exception, the caller receives whatever marker is currently held, which may be
        // null.
        return marker;
    }

    public void getLocationPermission(boolean parFollowCamera, Activity parActivity) {

        // With a mock location set, neither the permission check nor the client creation runs.
        if (mockLatLong == null) {
            if ((!locationPermissionGranted) && (mockLatLong == null)) {
                if ((locationPermissionCount > 0) && (!parFollowCamera)) {
                    AppLog.traceError(TAG, "getLocationPermission mLocationPermissionCount =" + locationPermissionCount, null);
                } else {
                    locationPermissionCount++;
                    try {
                        AppLog.trace(TAG, "getLocationPermission");
                        // When permission is not yet granted, a request is sent with code 3001 and
                        // locationPermissionGranted stays false here; the user's answer goes to
                        // the activity's permission-result callback.
                        if (ActivityCompat.checkSelfPermission(parActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            AppLog.trace(TAG, "getLocationPermission requestPermissions");
                            ActivityCompat.requestPermissions(parActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3001);
                        } else {
                            AppLog.trace(TAG, "getLocationPermission checkSelfPermission OK");
                            locationPermissionGranted = true;
                        }
                    } catch (Throwable e) {
                        AppLog.traceError(TAG, "getLocationPermission", e);
                    }
                }
            }

            // The client is created at most once, and whether or not permission was granted.
            if (fusedLocationClient == null) {
                try {
                    AppLog.trace(TAG, "createFusedLocationProviderClient");
                    fusedLocationClient = new FusedLocationProviderClient(parActivity, parActivity, FusedLocationProviderClient.LOCATION_API, NoApiOptions.INSTANCE, ApiSettings.DEFAULT);
                } catch (Throwable e) {
                    AppLog.traceError(TAG, "createFusedLocationProviderClient", e);
                }
            }
        }
    }

    /**
     * Lookup order: the mock point, then the cached value, then MapPreferences.
     */
    public LatLng getLastLatLong() {
        if (mockLatLong != null)
            return mockLatLong;

        if (lastLatLong == null) {
            lastLatLong = MapPreferences.getInstance(null).getLastLocation();
        }
        return lastLatLong;
    }

    public LatLng moveCamera(GoogleMap googleMap, MapScreenshotSaver callback, Activity parActivity, boolean parFollowCamera) {
        try {
            // The return value is the mock point, the cached lastLatLong, or null when the client
            // is missing or an exception occurs.
            if (mockLatLong == null) {
                if (fusedLocationClient == null) {
                    AppLog.traceError(TAG, "moveCamera mFusedLocationProviderClient == null", null);
                    return null;
                }

                followCamera = parFollowCamera;

                if (locationPermissionGranted) {
                    AppLog.trace(TAG, "moveCamera start");
                    // The one-shot task completes asynchronously on the activity through
                    // MoveCameraListener. For that reason, the lastLatLong returned below may not
                    // yet reflect the new fix.
                    TaskCallBuilder taskCall = new TaskCallBuilder();
                    taskCall.autoResolve = true;
                    taskCall.features = LocationFeatures.DEFAULT;
                    taskCall.methodKey = 2414;
                    Task localisationTask = fusedLocationClient.runTask(0, taskCall.build());
                    if (localisationTask != null) {
                        localisationTask.addOnCompleteListener(parActivity, new MoveCameraListener(this, parActivity, parFollowCamera, googleMap, callback));
                    }
                    // startLocationUpdates returns early if a callback is already registered, so
                    // repeated calls to moveCamera don't stack registrations.
                    startLocationUpdates(parActivity, googleMap, callback, "moveCamera");
                } else {
                    // Without permission, the saved location drives the camera and the marker, and
                    // each call is logged as an error.
                    if (lastLatLong == null)
                        lastLatLong = MapPreferences.getInstance(parActivity).getLastLocation();
                    if (lastLatLong != null) {
                        moveCameraToLastLocation(googleMap, callback, parActivity, parFollowCamera);
                        updateLocationUI(parActivity, googleMap);
                        AppLog.traceError(TAG, "moveCamera !mLocationPermissionGranted mLastLatLong=" + lastLatLong.toString(), null);
                    } else {
                        AppLog.traceError(TAG, "moveCamera !mLocationPermissionGranted mLastLatLong is null", null);
                    }
                }

                return lastLatLong;
            } else {
                // Repeating updates are dropped while a mock is active. The camera moves only when
                // a map is given and following is requested, but the mock point is returned either
                // way.
                stopLocationUpdates("moveCamera MockLatLong != null");
                if ((googleMap != null) && (parFollowCamera)) {
                    AppLog.trace(TAG, "moveCamera to mock location " + mockLatLong.toString());
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(mockLatLong));
                    MapPreferences.getInstance(parActivity).putLatLng("MapPosition", mockLatLong);
                    updateLocationUI(parActivity, googleMap);
                }
                return mockLatLong;
            }
        } catch (Throwable e) {
            AppLog.traceError(TAG, "moveCamera", e);
        }
        return null;
    }

    public void moveCameraToLastLocation(GoogleMap googleMap, MapScreenshotSaver callback, Activity parActivity, boolean parFollowCamera) {
        // The camera moves and "MapPosition" is saved only when following. The marker is always
        // placed, and the callback path seeds "MapPosition" only if it is still empty.
        if (lastLatLong == null)
            lastLatLong = MapPreferences.getInstance(null).getLastLocation();
        LatLng latLng = lastLatLong;
        if ((googleMap != null) && (latLng != null)) {
            if (parFollowCamera) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                MapPreferences.getInstance(parActivity).putLatLng("MapPosition", latLng);
            }
            addMarker(googleMap, parActivity, latLng);
            if ((callback != null)) {
                AirQualityActivityMap airQualityActivityMap = callback.mapActivity;
                if (MapPreferences.getInstance(airQualityActivityMap).getLatLng("MapPosition") == null)
                    MapPreferences.getInstance(airQualityActivityMap).putLatLng("MapPosition", latLng);
            }
        }
    }

    public void setMockLocation(LatLng parLocation, Activity parActivity, GoogleMap googleMap, boolean parFollowCamera) {
        mockLatLong = parLocation;
        // An existing marker is removed and added again so its icon color matches the new mode.
        // When the mock is cleared, the marker falls back to the last real location. If there is
        // no marker, none is created here.
        if (marker != null) {
            addMarker(null, null, null);
            LatLng latLng = parLocation;
            if (latLng == null) {
                if (lastLatLong == null)
                    lastLatLong = MapPreferences.getInstance(null).getLastLocation();
                latLng = lastLatLong;
            }
            addMarker(googleMap, parActivity, latLng);
        }

        // Clearing the mock re-runs the permission and client setup so that real updates can
        // resume.
        if (parLocation == null) // reset mock location
        {
            getLocationPermission(parFollowCamera, parActivity);
        }

        if (mockLatLong != null) {
            stopLocationUpdates("setMockLocation");
        }
    }

    public void startLocationUpdates(Activity parActivity, GoogleMap googleMap, MapScreenshotSaver callback, String from) {
        try {
            // Guards run in this order: mock set (which also stops any running updates), missing
            // client, no permission, already running.
            if (mockLatLong != null) {
                AppLog.traceError(TAG, "startLocationUpdates failed: mMockLatLong != null " + from, null);
                stopLocationUpdates("MockLatLong != null");
                return;
            }
            if (fusedLocationClient == null) {
                AppLog.traceError(TAG, "startLocationUpdates failed: mFusedLocationProviderClient == null " + from, null);
                return;
            }
            if (!locationPermissionGranted) {
                AppLog.traceError(TAG, "startLocationUpdates failed: !mLocationPermissionGranted " + from, null);
                return;
            }
            if (locationCallback != null)
                return;
            // Keeps the callback for later use, then registers high-accuracy updates every 1000
            // ms, delivered on the main looper.
            mapCallback = callback;
            locationCallback = new LocationUpdateCallback(this, parActivity, googleMap, callback);
            LocationRequest request = LocationRequest.create();
            PriorityCheck.check(LocationRequest.PRIORITY_HIGH_ACCURACY);
            request.priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
            request.setInterval(1000L);
            fusedLocationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
            AppLog.trace(TAG, "startLocationUpdates started " + from);
        } catch (Throwable e) {
            AppLog.traceError(TAG, "startLocationUpdates failed", e);
        }
    }

    public void stopLocationUpdates(String from) {
        try {
            // Does nothing when no updates are registered. Clearing locationCallback lets
            // startLocationUpdates register again.
            if (locationCallback == null)
                return;
            AppLog.trace(TAG, "stopLocationUpdates " + from);
            fusedLocationClient.removeLocationUpdates(locationCallback);
            locationCallback = null;
        } catch (Throwable e) {
            AppLog.traceError(TAG, "startLocationUpdates failed", e);
        }
    }

    public void updateLocationUI(Activity activity, GoogleMap googleMap) {
        try {
            if (activity == null) {
                AppLog.traceError(TAG, "updateLocationUI activity == null ", null);
                return;
            }
            // Without permission and without a mock, the last known location is cleared and the
            // map is left untouched.
            if ((!locationPermissionGranted) && (mockLatLong == null)) {
                lastKnownLocation = null;
                return;
            }

            if (googleMap != null) {
                UiSettings uiSettings = googleMap.getUiSettings();
                // switches on a map UI setting through the remote delegate
                try {
                    RemoteTransport proxy = (UiSettingsDelegateProxy) uiSettings.delegate;
                    Parcel parcel = proxy.obtainParcel();
                    parcel.writeInt(1);
                    proxy.transact(2, parcel);
                } catch (RemoteException e) {
                    throw new RemoteRuntimeException(e);
                }
                // The marker goes to getLastLatLong(), so a mock point takes priority over the
                // cached real location.
                addMarker(googleMap, activity, getLastLatLong());
            }
        } catch (Throwable e) {
            AppLog.traceError(TAG, "updateLocationUI", e);
        }
    }

    @Override
    public String toString() {
        // Most location fields are reported only as null or not null; the mock point is written
        // out in full.
        String result = TAG + ":";
        result += "  PermissionGranted=" + locationPermissionGranted;
        result += " FusedLocationProviderClient=" + ((fusedLocationClient == null) ? "null" : "not null");
        result += " LocationPermissionCount=" + locationPermissionCount;
        result += " LastLatLong=" + ((lastLatLong == null) ? "null" : "not null");
        result += " LastKnownLocation=" + ((lastKnownLocation == null) ? "null" : "not null");
        result += " LocationCallback=" + ((locationCallback == null) ? "null" : "not null");
        result += " NeedToSetCurrentLocationOnLocationCallback=" + needToSetCurrentLocationOnLocationCallback;

        result += " Marker=" + ((marker == null) ? "null" : "not null");
        result += " LatLngMarker=" + ((latLngMarker == null) ? "null" : "not null");
        result += " MockLatLong=" + ((mockLatLong == null) ? "null" : mockLatLong.toString());
        result += " MinDistanceForIsSame=" + minDistanceForIsSame;
        result += " LastLatLongIsNull=" + lastLatLongIsNull;
        return result;
    }

}
