/*
 * A Robolectric test of the map screen's station popup. It sets the camera, waits for the
 * station's marker, taps it and checks the popup. It then presses the popup's share button and
 * checks the chooser, the PNG share intent and the picture file written to the external cache.
 * MapScreenState resets app state before each run, and the screen is destroyed after it.
 */
package app.airquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import app.dialog.BsvActivity;
import app.dialog.BsvStorage;
import app.dialog.WhatsNewDialog;
import app.map.GeoPoint;
import app.map.MapPreferences;
import com.galrarel.airquality.MapActivity;
import com.galrarel.bsvairqualitylib.AirQualityActivityMap;
import com.galrarel.bsvairqualitylib.MapScreenState;
import com.google.android.gms.maps.internal.GoogleMapService;
import com.google.android.gms.maps.internal.MapSurfaceView;
import com.google.android.gms.maps.model.LatLng;
import java.io.File;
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

/** J7: the station popup opened from a marker; its share button shares the drawn station. */
@RunWith(RobolectricTestRunner.class)
public class AirStationDialogTest {
    private Application app;
    private ActivityController<MapActivity> controller;

    /** The screen's timer would otherwise keep writing the camera into the next test's settings. */
    @After
    public void closeMap() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Before
    public void freshInstall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each run starts with fresh app state and no leftover file-provider roots from an earlier
        // test.
        MapScreenState.freshInstall();
        MapScreenState.forgetFileProviderRoots();
    }

    /**
     * Polls for up to 10 s. Each round runs 200 ms of main-looper time, scans the map's markers
     * for a GeoPoint tag with the given name, then sleeps 50 ms. If no marker appears in time, the
     * test fails.
     */
    private static GoogleMapService.MarkerService stationMarker(MapActivity map, String name) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            // Markers are read from the map surface, the map view's first child.
            for (GoogleMapService.MarkerService marker : ((MapSurfaceView) map.mapView.getChildAt(0)).map.markers) {
                if (marker.tag instanceof GeoPoint && name.equals(((GeoPoint) marker.tag).getName())) {
                    return marker;
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no marker for " + name);
    }

    @Test
    public void shareButtonSharesThePictureOfTheStation() {
        MapPreferences prefs = MapPreferences.getInstance(app);
        // Turns off the jump to the current location, so the camera stays where the next two lines
        // put it.
        prefs.putBoolean("NeedToSetCurrentLocation", false);
        prefs.putLatLng("MapPosition", new LatLng(55.75, 37.62));
        prefs.putMapZoom(12);
        controller = Robolectric.buildActivity(MapActivity.class, new Intent(app, MapActivity.class)).setup();
        MapActivity map = controller.get();
        GoogleMapService.MarkerService marker = stationMarker(map, "River Side");

        // Taps at the marker's own position to open its popup through the map's normal click path.
        MapScreenState.tap(map, marker.position);
        // Gives the popup a second of looper time to open before it is read from
        // AirStationDialog.current.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AirStationDialog popup = AirStationDialog.current;
        assertNotNull("the popup is open", popup);
        // The popup must show the circle view, type 1, which the last assertion checks in the
        // drawn picture.
        assertEquals(1, popup.widgetType);

        // Clears earlier launches, so the next started activity can only come from the share
        // click.
        shadowOf(app).clearNextStartedActivities();
        popup.findView(R.id.button_more).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertNotNull("a share chooser", chooser);
        // The chooser wraps the real share intent in EXTRA_INTENT, so the type and stream are read
        // from the inner intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is put in the failure message, so a mismatch shows which path was shared.
        assertTrue(String.valueOf(picture), picture.getPath().endsWith("eAirQuality.png"));
        // Decodes the picture from the my_images folder in the external cache, which must be the
        // file the shared URI names.
        Bitmap drawn = BitmapFactory.decodeFile(new File(new File(app.getExternalCacheDir(), "my_images"), "eAirQuality.png").getPath());
        // A width over 1 shows the picture came from a real draw, not an empty or failed bitmap.
        assertTrue("the circle view drawn", drawn != null && drawn.getWidth() > 1);
    }
}
