/*
 * Holds no state of its own; each helper acts on other classes' statics or on a live map.
 * freshInstall only assigns fields and starts DataServer, so it affects only what is created after
 * it runs. tap needs a MapActivity whose googleMapWrapper projection and mapView child already
 * exist.
 */
package com.galrarel.bsvairqualitylib;

import app.airquality.AirStationDialog;
import app.airquality.OfflineStationCollection;
import app.dialog.BsvActivity;
import app.dialog.BsvStorage;
import app.dialog.WhatsNewDialog;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.galrarel.airquality.MapActivity;
import com.google.android.gms.maps.internal.MapSurfaceView;
import com.google.android.gms.maps.model.LatLng;
import dataserver.DataServer;

/** What the map screen's tests share: the app's static state put back as on a fresh install, the data server up. */
public final class MapScreenState {
    private MapScreenState() {
    }

    public static void freshInstall() {
        BsvStorage.instance = null;
        BsvStorage.sharedPreferences = null;
        WhatsNewDialog.sCreated = true;
        AirQualityActivityMap.activeInstance = null;
        BsvActivity.current = null;
        AirQualityActivityMap.defaultOverlay = null;
        AirQualityActivityMap.secondaryOverlay = null;
        AirStationDialog.current = null;
        OfflineStationCollection.onlineInstance = null;
        OfflineStationCollection.offlineInstance = null;
        DataServer.start();
    }

    /** FileProvider keeps the roots of the first test's cache directory; each test has its own. */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // The field is looked up by name; if it is absent, getDeclaredField throws
        // NoSuchFieldException, which reaches the caller as the declared
        // ReflectiveOperationException.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** A short tap on the map at a place, as a finger would give it. */
    public static void tap(MapActivity map, LatLng position) {
        // The pixel point depends on the map's current camera, so the same LatLng taps a different
        // spot after the camera moves.
        Point p = map.googleMapWrapper.getProjection().toScreenLocation(position);
        // The touch goes to mapView's first child; any other kind of view there makes this cast
        // throw ClassCastException.
        MapSurfaceView view = (MapSurfaceView) map.mapView.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        // The up has the same point as the down and an event time 50 ms later, so the pair is a
        // short touch with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }
}
