/*
 * Drives MapActivity under Robolectric against a fake Google map service, then reads markers,
 * camera, polylines, styles and request URLs back from that service and from the screen's
 * overlays. Each test writes MapPreferences before openMap, because the screen reads its camera,
 * map type and button state while it is set up. freshInstall resets static holders first, and
 * closeMap tears the activity down afterwards, so state from one test cannot reach the next.
 * Asynchronous work runs by idling the main looper, inside bounded polling loops where a result
 * needs several rounds.
 */
package com.galrarel.bsvairqualitylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import app.airquality.AirStationDialog;
import app.airquality.OfflineStationCollection;
import app.dialog.BsvActivity;
import app.dialog.BsvStorage;
import app.dialog.WhatsNewDialog;
import app.map.KmlFileParser;
import app.map.MapPreferences;
import com.galrarel.airquality.MapActivity;
import com.google.android.gms.maps.internal.GoogleMapService;
import com.google.android.gms.maps.internal.MapSurfaceView;
import com.google.android.gms.maps.model.LatLng;
import dataserver.DataServer;
import android.view.View;
import app.dialog.BsvRequest;
import java.net.ServerSocket;
import app.map.GeoPoint;
import java.util.TreeMap;
import java.io.InputStream;
import java.util.List;
import java.util.Scanner;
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

/** The map, its stations and popup; then its rules: zoom buttons clamp and save, map type picks the style, KML borders as dashed lines. */
@RunWith(RobolectricTestRunner.class)
public class AirQualityActivityMapTest {
    private Application app;
    /**
     * Kept so closeMap can run the rest of the lifecycle; it stays null in a test that fails
     * before openMap.
     */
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
        MapScreenState.freshInstall();
        // The KML test reads KmlFileParser.current after opening its map, so a parser left by an
        // earlier test must not be found there.
        KmlFileParser.current = null;
        MapScreenState.forgetFileProviderRoots();
    }

    private MapActivity openMap() {
        // setup() runs create, start, resume and visible in order, so the screen is fully shown
        // before any test code runs.
        controller = Robolectric.buildActivity(MapActivity.class, new Intent(app, MapActivity.class)).setup();
        MapActivity map = controller.get();
        // The map becomes ready through posted callbacks, so a second of main-looper time lets
        // them run before googleMapWrapper is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull("the map is ready", map.googleMapWrapper);
        return map;
    }

    private static GoogleMapService mapOf(MapActivity map) {
        // Relies on the map view's first child being the fake MapSurfaceView; any other child
        // order fails here with a ClassCastException.
        return ((MapSurfaceView) map.mapView.getChildAt(0)).map;
    }

    private String raw(int id) {
        try (InputStream in = app.getResources().openRawResource(id); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // resource as one token; an empty resource throws NoSuchElementException rather than
            // returning text.
            return s.useDelimiter("\\A").next();
        } catch (java.io.IOException e) {
            // Only the implicit close() can throw IOException here; it is turned into an assertion
            // failure so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void visibleStationsBecomeMarkersAndAClickOpensThePopup() {
        MapPreferences prefs = MapPreferences.getInstance(app);
        prefs.putBoolean("NeedToSetCurrentLocation", false);
        prefs.putLatLng("MapPosition", new LatLng(55.75, 37.62));
        prefs.putMapZoom(12);
        MapActivity map = openMap();
        GoogleMapService google = mapOf(map);
        assertEquals("camera restored from MapPosition", 55.75, google.target.latitude, 1e-4);

        TreeMap<String, GoogleMapService.MarkerService> stations = new TreeMap<>();
        // Stations arrive asynchronously, so the markers are polled for up to 10 s until three
        // station markers exist.
        long end = System.currentTimeMillis() + 10000;
        while (stations.size() < 3 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            // Rebuilt each round so markers that a later refresh replaced don't linger. Only
            // markers tagged with a GeoPoint count, and the TreeMap sorts them by name, so the key
            // set prints in a fixed alphabetical order.
            stations.clear();
            for (GoogleMapService.MarkerService marker : google.markers) {
                if (marker.tag instanceof GeoPoint) {
                    stations.put(((GeoPoint) marker.tag).getName(), marker);
                }
            }
        }
        // A timeout does not fail inside the loop; this assertion then reports whichever names
        // were found.
        assertEquals("the stations in the visible box, not the far one",
                "[Central Park, Old Town, River Side]", stations.keySet().toString());
        GoogleMapService.MarkerService riverSide = stations.get("River Side");
        assertEquals(55.76, riverSide.position.latitude, 1e-4);
        assertEquals(37.64, riverSide.position.longitude, 1e-4);
        assertNotNull("drawn icon", riverSide.icon);

        // Tapping at the marker's own position sends the click through the map as a touch would;
        // the idle lets the popup open.
        MapScreenState.tap(map, riverSide.position);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull("the popup is open", AirStationDialog.current);
        assertEquals("River Side", AirStationDialog.current.station.getName());
    }

    @Test
    public void zoomButtonsClampToTheMapLimitsAndSaveTheZoom() {
        // 20.5 is stored so that one click's factor of 1.1 gives 22.55, which the first check
        // below expects to be clamped to MAX_ZOOM.
        MapPreferences.getInstance(app).putMapZoom(20.5f);
        MapActivity map = openMap();
        // The raw SharedPreferences show what was written. The NaN default makes a missing MapZoom
        // key fail the comparisons, because NaN is never within the delta.
        SharedPreferences prefs = MapPreferences.getInstance(map).preferences;
        assertEquals("camera restored from MapZoom", 20.5f, mapOf(map).zoom, 1e-4);

        map.findViewById(R.id.MapSetting).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("20.5 x 1.1 is clamped to the maximum", GoogleMapService.MAX_ZOOM, mapOf(map).zoom, 1e-4);
        assertEquals(GoogleMapService.MAX_ZOOM, prefs.getFloat("MapZoom", Float.NaN), 1e-4);

        // The other button divides by the same factor. Starting from MAX_ZOOM it lands on MAX_ZOOM
        // / 1.1, which shows the step is applied to the clamped zoom and not to the requested
        // 22.55.
        map.findViewById(R.id.MapSettingNavigation).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(GoogleMapService.MAX_ZOOM / 1.1f, mapOf(map).zoom, 1e-4);
        assertEquals(GoogleMapService.MAX_ZOOM / 1.1f, prefs.getFloat("MapZoom", Float.NaN), 1e-4);
    }

    @Test
    public void mapTypeSelectsGoogleTypeAndStyle() {
        // Stored before opening, so the first mapType and styleJson come from setup alone.
        MapPreferences.getInstance(app).putInt("MapBsvType", 8);
        MapActivity map = openMap();
        GoogleMapService google = mapOf(map);
        assertEquals("night only: normal map", 1, google.mapType);
        // The style is compared with the full raw resource text, so the map must receive the file
        // unchanged.
        assertEquals("night only: night style", raw(R.raw.mapstyle_night), google.styleJson);

        MapPreferences prefs = MapPreferences.getInstance(map);
        // Both the cached field and the stored value are set, so whichever one updateMapType reads
        // holds the new type. updateMapType(false) then restyles the open map without reopening
        // it.
        prefs.cachedBsvMapType = 7;
        prefs.putInt("MapBsvType", 7);
        map.updateMapType(false);
        assertEquals("day only: day style", raw(R.raw.mapstyle_day), google.styleJson);

        prefs.cachedBsvMapType = 1;
        prefs.putInt("MapBsvType", 1);
        map.updateMapType(false);
        assertEquals("satellite", 2, google.mapType);
    }

    @Test
    public void kmlBordersAreDashedLinesOfLonLatPairs() {
        // The map opens in type 5 with no borders and then switches to type 1, so borders must
        // appear when the type changes and not only at start.
        MapPreferences.getInstance(app).putInt("MapBsvType", 5);
        MapActivity map = openMap();
        GoogleMapService google = mapOf(map);
        assertTrue("terrain draws no borders", google.polylines.isEmpty());

        MapPreferences prefs = MapPreferences.getInstance(map);
        prefs.cachedBsvMapType = 1;
        prefs.putInt("MapBsvType", 1);
        map.updateMapType(false);
        // Called up to 20 times until a polyline appears, since the first call need not draw the
        // borders; if none appear after 20 calls, the size check fails.
        for (int i = 0; i < 20 && google.polylines.isEmpty(); i++) {
            map.refreshAds();
        }
        // Index 0 is read as the file's line, so the file's line must be added before the fixed
        // outline.
        assertEquals("the file's line and the fixed outline", 2, google.polylines.size());
        GoogleMapService.PolylineService line = google.polylines.get(0);
        assertEquals("satellite borders are white", android.graphics.Color.WHITE, line.color);
        assertEquals("dash and gap", 2, line.pattern.size());
        // route.xml holds "37.35,55.55 37.85,55.55 37.85,55.95 37.35,55.95 37.35,55.55": lon,lat pairs.
        double[][] expected = {{55.55, 37.35}, {55.55, 37.85}, {55.95, 37.85}, {55.95, 37.35}, {55.55, 37.35}};
        List<LatLng> points = line.points;
        assertEquals(expected.length, points.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], points.get(i).latitude, 1e-4);
            assertEquals(expected[i][1], points.get(i).longitude, 1e-4);
        }

        // Signs and whole numbers inside one coordinates block.
        KmlFileParser.current.parseCoordinates("0,0 -0.5,51.25 12,-41.9", map.googleMapWrapper, null, 0);
        List<LatLng> more = google.polylines.get(2).points;
        assertEquals(3, more.size());
        assertEquals(0, more.get(0).latitude, 1e-4);
        assertEquals(51.25, more.get(1).latitude, 1e-4);
        assertEquals(-0.5, more.get(1).longitude, 1e-4);
        // "12,-41.9" becomes latitude -41.9 and longitude 12, so a whole number and a negative
        // value parse in the same block as decimals.
        assertEquals(-41.9, more.get(2).latitude, 1e-4);
        assertEquals(12, more.get(2).longitude, 1e-4);
    }

    private static String param(String url, String name) {
        // The app's scheme prefix is swapped for an https URL with a placeholder host so Uri can
        // read the query. An absent parameter gives null, which fails the checks.
        return android.net.Uri.parse(url.replace("galrarel://", "https://h/")).getQueryParameter(name);
    }

    @Test
    public void aBoxAcrossThe180thMeridianIsLoadedInTwoParts() {
        MapPreferences prefs = MapPreferences.getInstance(app);
        prefs.putBoolean("NeedToSetCurrentLocation", false);
        // A camera centred on longitude 180 at zoom 6 shows a box that crosses the meridian. The
        // screen must split it into a part starting at -180 and a part ending at 180.
        prefs.putLatLng("MapPosition", new LatLng(0, 180));
        prefs.putMapZoom(6);
        MapActivity map = openMap();
        map.refreshAds();
        // overlay holds the part from -180 eastwards and overlayNight holds the part ending at
        // 180; a single refreshAds must produce both URLs.
        String east = map.overlay.lastRequestUrl;
        String west = map.overlayNight.lastRequestUrl;
        assertNotNull(east);
        assertNotNull(west);
        // Longitudes are printed with six decimals, so the edge must match the exact string
        // "-180.000000".
        assertEquals(east, "-180.000000", param(east, "left"));
        assertTrue(east, Double.parseDouble(param(east, "right")) < -170);
        assertEquals(west, "180.000000", param(west, "right"));
        assertTrue(west, Double.parseDouble(param(west, "left")) > 170);
        assertEquals("the cells are shared by width", param(east, "numberX"), param(west, "numberX"));
    }

    @Test
    public void screenshotButtonSharesTheDrawnMap() {
        MapActivity map = openMap();
        // Clears activities started while the map opened, so the next started activity is the one
        // the button launches.
        shadowOf(app).clearNextStartedActivities();
        map.findViewById(R.id.MapSettingMapType).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertNotNull("a share chooser", chooser);
        // The chooser wraps the real share intent in EXTRA_INTENT, and the PNG goes out as a
        // content URI named Screenshot.png.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        android.net.Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", picture.getScheme());
        assertTrue(String.valueOf(picture), picture.getPath().endsWith("Screenshot.png"));
    }
    @Test
    public void hideButtonHidesTheOthersAndTheShowButtonBringsThemBack() {
        MapActivity map = openMap();
        SharedPreferences prefs = MapPreferences.getInstance(map).preferences;
        // Here the view with id buttonZoomIn hides the controls, and it acts synchronously, with
        // no idling. Each getBoolean default is the opposite of the expected value, so an unsaved
        // key fails.
        map.findViewById(R.id.buttonZoomIn).performClick();
        assertFalse(prefs.getBoolean("MapButtonsVisibility", true));
        assertEquals(View.GONE, map.findViewById(R.id.MapSetting).getVisibility());
        // MapSetting becomes GONE while zoom-out becomes INVISIBLE, and the test pins both kinds
        // of visibility.
        assertEquals(View.INVISIBLE, map.findViewById(R.id.buttonZoomOut).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.buttonHide).getVisibility());

        map.findViewById(R.id.buttonHide).performClick();
        assertTrue(prefs.getBoolean("MapButtonsVisibility", false));
        assertEquals(View.VISIBLE, map.findViewById(R.id.MapSetting).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.buttonHide).getVisibility());
    }

    @Test
    public void aFailedRegionLoadShowsTheRegionButtonWhichOpensTheErrorAndClearsIt() throws Exception {
        // Port 0 binds a free port, and closing the socket at the end of the try leaves that port
        // refusing connections. Both hosts point there, so the request and its retry both fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            BsvRequest.defaultHost = "127.0.0.1:" + closed.getLocalPort();
            BsvRequest.alternateHost = BsvRequest.defaultHost;
        }
        MapActivity map = openMap();
        // The region button has the id buttonTakePicture. The loop polls for up to 10 s, with
        // short sleeps that give the network threads time to fail.
        View region = map.findViewById(R.id.buttonTakePicture);
        long end = System.currentTimeMillis() + 10000;
        while (region.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals("shown after the retry failed too", View.VISIBLE, region.getVisibility());

        // One click shows the error dialog under its fragment tag, hides the button again and
        // clears overlay.regionKey.
        region.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNotNull("the error dialog", map.getSupportFragmentManager().findFragmentByTag("BsvDialogError"));
        assertEquals(View.GONE, region.getVisibility());
        assertEquals(null, map.overlay.regionKey);
    }
}
