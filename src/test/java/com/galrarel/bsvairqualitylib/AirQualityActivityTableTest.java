/*
 * Opens TableActivity for stations served by DataServer and checks the day list, graph, rings,
 * view toggles, refresh and share. Each test starts from cleared static singletons and a
 * WorkManager whose workers run on their own thread. It then opens a station through openStation,
 * which waits until the station is loaded and titled. All waiting goes through await, which turns
 * the main looper so that Volley answers and the screen's timer are delivered.
 */
package com.galrarel.bsvairqualitylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import androidx.work.Configuration;
import androidx.work.testing.WorkManagerTestInitHelper;
import java.util.concurrent.Executors;
import app.airquality.AirDay;
import app.airquality.AirDaysAdapter;
import app.airquality.AirDaysViewHolder;
import app.airquality.AirItemViewHolder;
import app.airquality.AirSettings;
import app.airquality.AirStation;
import app.airquality.OfflineStationCollection;
import app.dialog.BsvRequest;
import app.dialog.BsvStorage;
import com.galrarel.airquality.TableActivity;
import dataserver.DataServer;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The station screen for a station served by the data replacement, and its buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AirQualityActivityTableTest {
    private Application app;
    /**
     * Set by openStation and read by title, click and visibility, so a station must be opened
     * before those helpers are used.
     */
    private TableActivity table;

    @Before
    public void freshInstall() {
        app = RuntimeEnvironment.getApplication();
        // These statics outlive a test, so clearing them makes each test build its storage,
        // station collections, request queue and current-screen tracking anew.
        BsvStorage.instance = null;
        BsvStorage.sharedPreferences = null;
        OfflineStationCollection.offlineInstance = null;
        OfflineStationCollection.onlineInstance = null;
        BsvRequest.requestQueue = null;
        AirQualityActivityTable.currentActivity = null;
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                // workers on a background thread, as on a device: a station refresh waits for an answer the main looper delivers
                new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build(),
                WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS);
        // Started before any screen opens, because openStation loads its station from it.
        DataServer.start();
    }

    /** Runs the main looper (Volley answers, the screen's 1 s timer) until done, at most 20 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before each round, so one that already holds returns without
        // idling. The timeout is checked only between rounds, so one long round can run past 20 s.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // The sleep gives the worker thread time, and the next idle delivers what it produced.
            Thread.sleep(10);
        }
    }

    private String title() {
        return ((TextView) table.findViewById(R.id.station_title)).getText().toString();
    }

    private void openStation(String key) throws InterruptedException {
        Intent intent = new Intent(app, TableActivity.class).putExtra("StationKey", key);
        table = Robolectric.buildActivity(TableActivity.class, intent).setup().get();
        // Waits for a loaded station and for a title that equals its name, since the title can
        // show other text before the name is bound.
        await(() -> table.station.isLoaded() && title().equals(table.station.getName()));
    }

    private void click(int id) {
        // performClick returns true only when a click listener is set, so a button with no
        // listener fails here.
        assertTrue(table.findViewById(id).performClick());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private int visibility(int id) {
        return table.findViewById(id).getVisibility();
    }

    @Test
    public void servedStationShowsNameDaysGraphAndRings() throws Exception {
        openStation("AQ1001");
        assertEquals("Central Park", title());
        AirDaysView days = table.findViewById(R.id.table_days);
        await(() -> days.getChildCount() > 0);
        assertEquals(3, days.getAdapter().getItemCount());
        // the first day lists its pollutant items, each with its AQI
        AirDayView items = days.getChildAt(0).findViewById(R.id.image);
        await(() -> items.getChildCount() > 0);
        TextView aqi = items.getChildAt(0).findViewById(R.id.aqi_txt);
        // The regex needs at least one digit and nothing else, so an empty or non-numeric AQI
        // fails.
        assertTrue(aqi.getText().toString().matches("\\d+"));
        AirViewGraph graph = table.findViewById(R.id.viewGraph);
        AirViewCircle circle = table.findViewById(R.id.viewValues);
        assertEquals(View.VISIBLE, graph.getVisibility());
        assertEquals(View.VISIBLE, circle.getVisibility());
        assertNotNull(graph.getAirDay());
        assertEquals(graph.getAirDay(), circle.getAirDay());

        View root = table.getWindow().getDecorView();
        // Drawing the decor view into a bitmap relies on the NATIVE graphics mode set on the
        // class. The picture goes to target/table.png, and the write throws FileNotFoundException
        // if that directory does not exist.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/table.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void daysListTakesANewStationAfterNone() throws Exception {
        openStation("AQ1001");
        AirDaysView days = table.findViewById(R.id.table_days);
        AirStation other = new AirStation("other");
        // A single AirDay(0) is enough to tell the new station's list from the old one.
        other.airItems.add(new AirDay(0));
        // Setting null first covers the switch from no station to a station; afterwards the
        // adapter's items must be the new station's list.
        days.setAirStation(null);
        days.setAirStation(other);
        assertEquals(other.airItems, ((AirDaysAdapter) days.getAdapter()).items);
    }

    @Test
    public void anOlderScreenDestroyedLateLeavesTheNewOneTracked() {
        ActivityController<TableActivity> older = Robolectric.buildActivity(TableActivity.class,
                new Intent(app, TableActivity.class).putExtra("StationKey", "AQ1001")).setup();
        // The older screen starts the newer one for AQ1002, and the newer one is built from the
        // intent the older one started.
        AirQualityActivityTable.startForStation(older.get(), "AQ1002", null);
        Intent next = shadowOf(older.get()).getNextStartedActivity();
        TableActivity newer = Robolectric.buildActivity(TableActivity.class, next).setup().get();
        // The older screen is destroyed only after the newer one exists, so its teardown must
        // leave currentActivity pointing at the newer screen.
        older.pause().stop().destroy();
        assertEquals(newer, AirQualityActivityTable.currentActivity);
    }

    @Test
    public void togglesNeverLeaveAllViewsOff() throws Exception {
        openStation("AQ1001");
        click(R.id.button_table);
        // Turning the table and then the graph off leaves the rings as the only view shown.
        click(R.id.button_graph);
        assertEquals(View.GONE, visibility(R.id.table_days));
        assertEquals(View.GONE, visibility(R.id.viewGraph));
        assertEquals(View.VISIBLE, visibility(R.id.button_table_off));
        // switching off the last view brings the other two back
        click(R.id.button_circle);
        // The saved settings are checked as well as the views, so the rule must hold in what is
        // stored.
        AirSettings settings = AirSettings.getInstance(app);
        assertTrue(settings.isActivityTable());
        assertTrue(settings.isActivityGraph());
        assertFalse(settings.isActivityCircle());
        assertEquals(View.VISIBLE, visibility(R.id.table_days));
        assertEquals(View.VISIBLE, visibility(R.id.viewGraph));
        assertEquals(View.GONE, visibility(R.id.viewValues));
        assertEquals(View.VISIBLE, visibility(R.id.button_circle_off));
        // the menu hides all buttons but the one that shows it again
        click(R.id.button_menu_hide);
        assertEquals(View.GONE, visibility(R.id.button_map));
        assertEquals(View.VISIBLE, visibility(R.id.button_menu_show));
        click(R.id.button_menu_show);
        assertEquals(View.VISIBLE, visibility(R.id.button_map));
    }

    @Test
    public void refreshDownloadsAgainAndShareSendsTheStationPicture() throws Exception {
        openStation("AQ1001");
        // Captured so a fresh download can be told from the first load by its changed timestamp.
        long loaded = table.station.loadTimestamp;
        // the message line refreshes on demand, even within the hour (checked before the local answer can arrive)
        assertTrue(table.findViewById(R.id.message).performClick());
        // Checked before any looper turn, so the click itself must mark the station temporary,
        // synchronously.
        assertTrue(table.station.isTemporary());
        await(() -> !table.station.isTemporary() && table.station.loadTimestamp != loaded);
        assertTrue(table.station.isLoaded());
        // the day rows and their item rows are bound again to what was downloaded
        AirDaysView days = table.findViewById(R.id.table_days);
        // These are identity comparisons: the holders must be bound to the downloaded objects, not
        // to equal-looking ones from the first load.
        await(() -> ((AirDaysViewHolder) days.getChildViewHolder(days.getChildAt(0))).airDay == table.station.airItems.get(0));
        AirDayView items = days.getChildAt(0).findViewById(R.id.image);
        // The arguments are passed as they stand; the first item returned is the one the first
        // item row must hold.
        Object firstItem = table.station.airItems.get(0).collectItems(null, true, false).get(0);
        await(() -> ((AirItemViewHolder) items.getChildViewHolder(items.getChildAt(0))).item == firstItem);

        click(R.id.button_table_share);
        Intent chooser = shadowOf(table).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.galrarel.airquality.fileprovider", picture.getAuthority());
        // The picture comes through the app's file provider as eAirQuality.png, and the shared
        // text names the station.
        assertTrue(picture.getPath().endsWith("/eAirQuality.png"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Central Park"));
    }
}
