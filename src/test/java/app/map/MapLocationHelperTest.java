/*
 * Drives the map screen under Robolectric to check where the own-location marker and the camera
 * come from. With the permission granted they follow the platform's GPS fixes; with it denied they
 * fall back to the saved LastLocation. A place chosen from the long-press context menu overrides
 * real fixes until it is removed. platformFix feeds fixes through the shadow LocationManager, and
 * openMap builds the screen and waits for its map wrapper. ownMarker and menuAt read and drive the
 * map surface. A test grants the permission and feeds a first fix before opening the map, and
 * closeMap ends the screen afterwards.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import app.airquality.AirStationDialog;
import app.airquality.OfflineStationCollection;
import app.dialog.BsvActivity;
import app.dialog.BsvStorage;
import app.dialog.WhatsNewDialog;
import com.galrarel.airquality.MapActivity;
import com.galrarel.bsvairqualitylib.AirQualityActivityMap;
import com.galrarel.bsvairqualitylib.MapScreenState;
import com.galrarel.bsvairqualitylib.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.internal.GoogleMapService;
import com.google.android.gms.maps.internal.MapSurfaceView;
import com.google.android.gms.maps.model.LatLng;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J6: own location from the platform, the denied permission, the mock location from the menu. */
@RunWith(RobolectricTestRunner.class)
public class MapLocationHelperTest {
    private Application app;
    /**
     * Kept so closeMap can end the screen; it stays null in a test that never opens the map.
     */
    private ActivityController<MapActivity> controller;
    private LocationManager platform;

    /** The screen's timer would otherwise keep writing the camera into the next test's settings. */
    @After
    public void closeMap() {
        if (controller != null) {
            // Lifecycle order pause, stop, destroy, which ends the screen's timer before the next
            // test's @Before runs.
            controller.pause().stop().destroy();
        }
    }

    @Before
    public void freshInstall() {
        app = RuntimeEnvironment.getApplication();
        MapScreenState.freshInstall();
        platform = app.getSystemService(LocationManager.class);
        // The shadow only delivers simulated fixes for a provider marked enabled.
        shadowOf(platform).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private void platformFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Both the wall-clock and the elapsed-realtime stamps are set to now, so the fix reads as
        // current in either clock.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(platform).simulateLocation(fix);
        // Listeners run on the main looper, so it is idled before the caller looks at the marker.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private MapActivity openMap() {
        controller = Robolectric.buildActivity(MapActivity.class, new Intent(app, MapActivity.class)).setup();
        MapActivity map = controller.get();
        // One second lets the map's asynchronous set-up finish; the assert then names the failure
        // if the wrapper is still unset.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull("the map is ready", map.googleMapWrapper);
        return map;
    }

    private static MapSurfaceView surface(MapActivity map) {
        // The map view's first child is the surface whose map holds the markers and the camera
        // target used below.
        return (MapSurfaceView) map.mapView.getChildAt(0);
    }

    /** The own marker is the one without a station tag. */
    private static LatLng ownMarker(MapActivity map) {
        LatLng found = null;
        // Station markers carry a tag, so for example one own marker among ten stations gives that
        // one position. Two untagged markers fail the assert, and none returns null.
        for (GoogleMapService.MarkerService marker : surface(map).map.markers) {
            if (marker.tag == null) {
                assertNull("one own marker", found);
                found = marker.position;
            }
        }
        return found;
    }

    private static void assertNear(double latitude, double longitude, LatLng actual) {
        assertNotNull(actual);
        assertEquals(latitude, actual.latitude, 1e-4);
        assertEquals(longitude, actual.longitude, 1e-4);
    }

    /** Long-presses the map and picks a row of the context menu; returns the pressed place. */
    private static LatLng menuAt(MapActivity map, int x, int y, int row) {
        // The place is projected before the touch, from the same screen point, so the caller can
        // compare it with what gets stored.
        LatLng place = map.googleMapWrapper.getProjection().fromScreenLocation(new Point(x, y));
        long now = SystemClock.uptimeMillis();
        // Down and up share one downTime with a second of idling between them, longer than
        // Android's default long-press timeout, so the press counts as long.
        surface(map).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        surface(map).dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        MapContextMenuDialog menu = (MapContextMenuDialog) map.getSupportFragmentManager().findFragmentByTag("BsvMapDialogContextMenu");
        assertNotNull("the long click opens the context menu", menu);
        // The row is picked by the view id the caller passes.
        View item = menu.findView(row);
        item.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return place;
    }

    @Test
    public void grantedPermissionShowsThePlatformLocationAndSavesIt() {
        // Granted before the screen opens, so the screen starts asking for updates as it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        platformFix(48.2082, 16.3738);
        MapActivity map = openMap();
        assertNear(48.2082, 16.3738, ownMarker(map));
        // The first fix is also saved as LastLocation, the place the denied case falls back on.
        assertNear(48.2082, 16.3738, MapPreferences.getInstance(map).getLatLng("LastLocation"));

        // A fix after opening moves the marker, so updates stay live.
        platformFix(48.3000, 16.5000);
        assertNear(48.3000, 16.5000, ownMarker(map));

        // "my location" brings the camera back to it
        map.googleMapWrapper.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(10, 10)));
        map.findViewById(R.id.MapSettingInfo).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The camera target is the latest fix, 48.3/16.5, not the first one.
        assertNear(48.3000, 16.5000, surface(map).map.target);
    }

    @Test
    public void deniedPermissionFallsBackToTheSavedPlace() {
        // No permission is granted in this test, so the screen asks for it and this saved place is
        // all it has.
        MapPreferences.getInstance(app).putLatLng("LastLocation", new LatLng(52.37, 4.89));
        MapActivity map = openMap();
        // The screen's request is recorded with code 3001; the answer below is sent with the same
        // code.
        assertEquals(3001, shadowOf(map).getLastRequestedPermission().requestCode);

        // Robolectric records the request but gives no answer, so the test calls the callback
        // itself with a denial.
        map.onRequestPermissionsResult(3001, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(map.locationTracker.locationPermissionGranted);
        // With the permission denied, no location callback is registered.
        assertNull("no updates asked for", map.locationTracker.locationCallback);
        assertNear(52.37, 4.89, surface(map).map.target);
        assertNear(52.37, 4.89, ownMarker(map));
    }

    @Test
    public void mockLocationFromTheMenuReplacesThePlatformOne() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A real fix first, so the test can show that the chosen place replaces it.
        platformFix(48.2082, 16.3738);
        MapActivity map = openMap();
        MapSurfaceView view = surface(map);

        // A point away from the view's centre, so the chosen place differs from where the camera
        // stands.
        LatLng here = menuAt(map, view.getWidth() / 4, view.getHeight() / 4, R.id.menuHeader);
        MapLocationHelper tracker = map.locationTracker;
        assertNear(here.latitude, here.longitude, MapPreferences.getInstance(map).getLatLng("LocationHere"));
        assertNear(here.latitude, here.longitude, tracker.mockLatLong);
        assertNear(here.latitude, here.longitude, ownMarker(map));
        // While the chosen place is in use, real updates are unregistered.
        assertNull("real updates stopped", tracker.locationCallback);
        platformFix(48.3000, 16.4000);
        // A new platform fix leaves the marker on the chosen place.
        assertNear(here.latitude, here.longitude, ownMarker(map));

        // Only the row matters for removal; the pressed place is not used.
        menuAt(map, view.getWidth() / 2, view.getHeight() / 2, R.id.menuRemoveLocation);
        assertNull(MapPreferences.getInstance(map).getLatLng("LocationHere"));
        assertNull(tracker.mockLatLong);
        assertNotNull("real updates again", tracker.locationCallback);
        // The marker shows the fix delivered while the chosen place was in use, so that fix was
        // not lost.
        assertNear(48.3000, 16.4000, ownMarker(map));
    }
}
