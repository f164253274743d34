/*
 * Handles location updates: it takes the newest fix from each result, records it on the shared
 * MapLocationHelper, and asks the helper to move the camera. The previous position, taken from
 * stored preferences when the helper has none yet, is the baseline for the comparisons. An update
 * at exactly the same spot stops early, before the camera is moved. When a result carries no
 * location, the helper's null flag is set, and the failure is logged only on the first such result
 * in a row.
 */
package app.map;

import app.dialog.AppLog;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public final class LocationUpdateCallback extends LocationCallback {
    public final Activity activity;
    public final GoogleMap googleMap;
    public final MapLocationHelper helper;
    public final MapScreenshotSaver screenshotSaver;

    public LocationUpdateCallback(MapLocationHelper helper, Activity activity, GoogleMap googleMap, MapScreenshotSaver screenshotSaver) {
        this.helper = helper;
        this.activity = activity;
        this.googleMap = googleMap;
        this.screenshotSaver = screenshotSaver;
    }
    @Override
    public void onLocationResult(LocationResult locationResult) {
        try {
            // the newest location is the last one in the result
            Location last = null;
            if (locationResult != null) {
                List locations = locationResult.getLocations();
                int size = locations.size();
                if (size != 0) {
                    last = (Location) locations.get(size - 1);
                }
            }
            if (last != null) {
                MapLocationHelper helper = this.helper;
                helper.lastLatLongIsNull = false;
                if (helper.lastLatLong == null) {
                    // The helper's previous position is seeded from stored preferences, so the
                    // first fix still has a baseline to compare against.
                    helper.lastLatLong = MapPreferences.getInstance(null).getLastLocation();
                }
                LatLng lastLatLongBack = helper.lastLatLong;
                helper.lastLatLong = new LatLng(last.getLatitude(), last.getLongitude());
                // A tolerance of 0 stops early only when the new fix repeats the previous one
                // exactly.
                if (MapLocationHelper.isSameLocation(last.getLongitude(), last.getLatitude(), lastLatLongBack, 0))
                    return;
                // Small moves within minDistanceForIsSame still move the camera; they are just not
                // logged.
                if (!MapLocationHelper.isSameLocation(last.getLongitude(), last.getLatitude(), lastLatLongBack, MapLocationHelper.minDistanceForIsSame))
                    AppLog.trace("BsvLocationMap", "onLocationResult OK " + last + " NeedToSetCurrentLocation=" + helper.needToSetCurrentLocationOnLocationCallback);
                helper.moveCameraToLastLocation(googleMap, screenshotSaver,
                 this.activity, helper.needToSetCurrentLocationOnLocationCallback);
            } else {
                // The flag is checked before it is set, so a run of empty results writes one log
                // line.
                if (!helper.lastLatLongIsNull) {
                    AppLog.trace("BsvLocationMap", "onLocationResult failed: null location ");
                }
                helper.lastLatLongIsNull = true;
            }
        } catch (Throwable e) {
            AppLog.traceError("BsvLocationMap", "onLocationResult failed", e);
        }
    }
}
