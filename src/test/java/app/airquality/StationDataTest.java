/*
 * Runs the station refresh path against the local data server started in setup. A station is taken
 * from the online collection and refreshed in one of two ways: the callback form (refresh, then
 * await) or the blocking worker form. The result is parsed into air items, saved to the cache and
 * read back as a fresh process would read it. Every test starts from static state cleared in
 * freshInstall. Replies are delivered on the main looper, so every wait goes through await, which
 * idles that looper; without it the callbacks would never run and each wait would time out.
 */
package app.airquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import app.dialog.BsvRequest;
import app.dialog.BsvStorage;
import app.dialog.DialogNav;
import app.dialog.StateFlags;
import dataserver.DataServer;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J4: station data from the data server replacement through the app's request, parse and cache code. */
@RunWith(RobolectricTestRunner.class)
public class StationDataTest {
    /**
     * The Robolectric application of the current test, taken anew in every setup.
     */
    private Application app;

    @Before
    public void freshInstall() {
        app = RuntimeEnvironment.getApplication();
        // Nulls each static singleton so that none left by an earlier test, bound to another
        // application or queue, is reused here.
        BsvStorage.instance = null;
        BsvStorage.sharedPreferences = null;
        OfflineStationCollection.offlineInstance = null;
        OfflineStationCollection.onlineInstance = null;
        BsvRequest.requestQueue = null;
        // The data server starts after the reset, so every request made in the test reaches it.
        DataServer.start();
    }

    /** Idles the main looper (where Volley delivers) until done, at most 20 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Wall-clock deadline, because the reply is produced on another thread and idling alone
        // cannot make time pass for it.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Runs the callbacks posted so far; the condition is checked again only after a short
            // sleep that lets the network thread move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Every key used in these tests, even an unknown one, is expected to yield an AirStation from
     * the online collection.
     */
    private AirStation station(String key) {
        return (AirStation) OfflineStationCollection.getOnlineInstance().getStation(app, key, true);
    }

    /**
     * The refresh must report that it started; the wait then ends on flags.enabled, which both
     * tests expect on success and failure alike, and the caller reads active to learn which it
     * was.
     */
    private StateFlags refresh(AirStation station) throws InterruptedException {
        StateFlags flags = new StateFlags();
        assertTrue(station.refreshFromInternet(app, true, flags));
        await(() -> flags.enabled);
        return flags;
    }

    /**
     * Port 0 asks the system for a free port; the socket is closed on return, so connections to
     * that port are refused unless something else takes it meanwhile.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void stationRefreshedParsedSavedAndReadAfterRestart() throws Exception {
        // an earlier run's recent list: this station first, still without its name, and a name with an ampersand
        File list = new File(app.getCacheDir(), "BsvGeoPoints.txt");
        // The AQ1001 entry has no FullName, so the name that later shows up in the list can only
        // come from the refresh; the &amp; in S1 checks that entities are decoded when the list is
        // read back.
        Files.write(list.toPath(), ("<BsvGeoPoints>\n<l station=\"AQ1001\" lat=\"55.752\" lon=\"37.6175\"/>\n"
                + "<l station=\"S1\" FullName=\"Bread &amp; Salt\" lat=\"55.750\" lon=\"37.610\"/>\n</BsvGeoPoints>\n").getBytes("UTF-8"));
        AirStation station = station("AQ1001");
        // the worker path: refreshFromInternetSync waits off the main thread and saves the result
        AtomicReference<Boolean> ok = new AtomicReference<>();
        // The blocking call runs on its own thread because it waits for a reply delivered on the
        // main looper; the test thread must keep idling that looper through await.
        new Thread(() -> ok.set(station.refreshFromInternetSync(app, true, true))).start();
        await(() -> ok.get() != null);
        assertTrue(ok.get());
        assertTrue(station.isLoaded());
        assertEquals("Central Park", station.getName());
        assertEquals(55.752, station.latitude, 1e-4);
        assertEquals(37.6175, station.longitude, 1e-4);
        assertEquals(3, station.airItems.size());
        // findItem(0) on the first air item; the values below are those the data server sends for
        // this station.
        StationBase pm25 = station.airItems.get(0).findItem(0);
        assertEquals(67, pm25.aqi);
        assertEquals(1, pm25.category);
        assertEquals("19.1", pm25.value);
        assertEquals("µg/㎥", pm25.unit);
        assertNotNull(pm25.time);
        assertEquals(24, pm25.archiveValues.length);
        assertEquals(64, pm25.archiveValues[0]); // newest first: index 0 is the current hour, as the graph draws it
        assertEquals(999, station.airItems.get(0).primaryItem.type);
        // The station's own aqi equals the item's 67.
        assertEquals(67, station.aqi);

        File stationFile = new File(app.getCacheDir(), station.getFileName());
        // The file name ends with the sum of the key's character codes: 65+81+49+48+48+49 = 340,
        // so the expected name is geo_point_AQ1001_340.xml.
        assertEquals("geo_point_AQ1001_" + ('A' + 'Q' + '1' + '0' + '0' + '1') + ".xml", stationFile.getName());
        assertTrue(stationFile.exists());
        // The recent list is saved in the background, so the file is polled until the refreshed
        // name appears in it.
        await(() -> read(list).contains("Central Park"));

        // restart: the collections are read back from the cache files
        OfflineStationCollection.offlineInstance = null;
        // With both singletons cleared, getOfflineInstance reads the cache files again instead of
        // returning the objects built above.
        OfflineStationCollection.onlineInstance = null;
        AirStation restored = (AirStation) OfflineStationCollection.getOfflineInstance(app).getStation(app, "AQ1001", false);
        assertNotNull(restored);
        assertEquals("Central Park", restored.getName());
        // The air items come back from the station file, read by loadIfNotLoaded; the name alone
        // came from the list.
        assertTrue(restored.loadIfNotLoaded(app));
        assertEquals(3, restored.airItems.size());
        assertEquals(67, restored.airItems.get(0).findItem(0).aqi);
        assertEquals("Bread & Salt", OfflineStationCollection.getOfflineInstance(app).getStation(app, "S1", false).getName());
    }

    @Test
    public void errorPaths() throws Exception {
        // unknown station: an empty answer leaves it unloaded and unsaved
        AirStation unknown = station("AQ9999");
        // active is true while isLoaded is false: the request succeeded, but the empty answer gave
        // nothing to keep, so no station file is written.
        assertTrue(refresh(unknown).active);
        assertFalse(unknown.isLoaded());
        assertFalse(new File(app.getCacheDir(), unknown.getFileName()).exists());

        // items without stationCode or with category < 0 are dropped
        AirStation parsed = new AirStation("AQ1001");
        String xml = "<wsi><AirQuality stationCode=\"AQ1001\" lat=\"55.75\" lon=\"37.61\" day=\"0\" type=\"0\" AQI=\"40\" category=\"0\"/>"
                + "<AirQuality lat=\"55.75\" lon=\"37.61\" day=\"0\" type=\"1\" AQI=\"40\" category=\"0\"/>"
                + "<AirQuality stationCode=\"AQ1001\" lat=\"55.75\" lon=\"37.61\" day=\"0\" type=\"3\" AQI=\"-1\" category=\"-1\"/></wsi>";
        // handleXml is fed directly, without the network; of the three entries only the first,
        // which has a station code and a non-negative category, stays.
        assertTrue(parsed.handleXml(DialogNav.createXmlParser(xml), xml));
        assertEquals(1, parsed.airItems.get(0).itemsById.size());

        // main host down: the retry goes to the alternate host
        String server = BsvRequest.alternateHost;
        // alternateHost stays on the data server while defaultHost points at a closed port, so
        // only the retry can succeed; the loader's URL shows which host answered.
        BsvRequest.defaultHost = "127.0.0.1:" + closedPort();
        AirStation retried = station("AQ1002");
        assertTrue(refresh(retried).active);
        assertTrue(retried.isLoaded());
        assertTrue(retried.loader.url.contains(server));

        // both down: the station keeps the error text
        BsvRequest.alternateHost = BsvRequest.defaultHost;
        AirStation failed = station("AQ1003");
        assertFalse(refresh(failed).active);
        assertFalse(failed.isLoaded());
        // The status text is passed as the assertion message, so a failure shows what was stored.
        assertTrue(failed.statusText, failed.statusText.startsWith("Download error: Network error"));
    }

    /**
     * Returns an empty string while the file is missing or unreadable, so the caller's polling
     * keeps waiting instead of throwing.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
