/*
 * Places each widget kind through its configure screen as a launcher does, waits until refresh
 * workers and Volley answers have drawn it, and then clicks its buttons. The shadow
 * AppWidgetManager creates the widgets and returns the views their providers last set. reset
 * clears every provider and storage singleton, starts DataServer and gives WorkManager one worker
 * thread, which stopWorkers shuts down so no worker from one test keeps running into the next.
 * Widget settings are read from the default preferences file.
 */
package com.galrarel.bsvairqualitylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import app.airquality.AirWidgetAdapter;
import app.airquality.OfflineStationCollection;
import app.dialog.BsvRequest;
import app.dialog.BsvStorage;
import app.dialog.BsvWidgetProvider;

import com.galrarel.airquality.AirApplication;
import com.galrarel.bsvgmap.BsvRepeatUpdateWorker;

import dataserver.DataServer;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/** Home-screen widgets, placed through their configure screens, drawn and clicked. */
@RunWith(RobolectricTestRunner.class)
public class AirWidgetProviderTest {
    private Application app;
    private SharedPreferences prefs;
    private ShadowAppWidgetManager widgets;
    private ExecutorService workers;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        BsvStorage.instance = null;
        BsvStorage.sharedPreferences = null;
        // The cached provider instances and the widget view map are cleared, so only providers
        // built in this test receive updates.
        BsvWidgetProvider.appWidgetManager = null;
        AirWidgetProvider.instance = null;
        AirWidgetProviderCircle.circleInstance = null;
        AirWidgetProviderGraph.graphInstance = null;
        AirWidgetProviderIndicator.indicatorInstance = null;
        AirWidgetProvider.widgetViews.clear();
        AirQualityActivityConfigWidget.instance = null;
        OfflineStationCollection.onlineInstance = null;
        OfflineStationCollection.offlineInstance = null;
        // Both statics are reset here, so every test starts from the same values.
        BsvRepeatUpdateWorker.enabled = false;
        AirApplication.lastRepeatLoadMillis = 0;
        BsvRequest.requestQueue = null;
        DataServer.start();
        // workers run off the main thread, as on a device; Volley answers arrive on the main looper
        workers = Executors.newSingleThreadExecutor();
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder()
                .setExecutor(workers).build(),
                WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS);
        // packageName + "_preferences" with mode 0 (MODE_PRIVATE) is the app's default preferences
        // file, where the screens and providers keep their widget keys.
        prefs = app.getSharedPreferences(app.getPackageName() + "_preferences", 0);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // the station last shown on the table screen becomes a new widget's station
        prefs.edit().putString("AirStationLast", "AQ1001").commit();
    }

    @After
    public void stopWorkers() {
        workers.shutdownNow();
    }

    /** Idles the main looper until done, at most 30 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // idleMainLooper() with no argument runs only the tasks due now and does not advance the
        // clock, unlike the table test's wait. The sleep lets the worker thread progress between
        // rounds.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** The image is visible and holds a picture (an update may show it before its picture is drawn). */
    private boolean shown(int widgetId, int viewId) {
        ImageView image = widgets.getViewFor(widgetId).findViewById(viewId);
        // A widget can be made visible before its picture is set, so both conditions are needed.
        return image.getVisibility() == View.VISIBLE && image.getDrawable() != null;
    }

    private String caption(int widgetId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.widget_image_lbl)).getText().toString();
    }

    /** Places a widget as the launcher does: the provider's widget, its configure screen, then OK. */
    private int addWidget(Class<? extends AppWidgetProvider> provider, Class<? extends Activity> configure) {
        // All four providers are created with the same airwidget layout.
        int id = widgets.createWidget(provider, R.layout.airwidget);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, configure)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity screen = Robolectric.buildActivity(configure, intent).setup().get();
        // The view with id password confirms the configure screen. The screen must finish with
        // RESULT_OK and echo the widget id, which a launcher needs in order to keep the widget.
        screen.findViewById(R.id.password).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(prefs.getBoolean("WidgetAdded_" + id, false));
        return id;
    }

    @Test
    public void configuredWidgetOfEachTypeRenders() throws Exception {
        int list = addWidget(AirWidgetProvider.class, AirQualityActivityConfigWidgetTable.class);
        int circle = addWidget(AirWidgetProviderCircle.class, AirQualityActivityConfigWidgetCircle.class);
        int indicator = addWidget(AirWidgetProviderIndicator.class, AirQualityActivityConfigWidgetIndicator.class);
        int graph = addWidget(AirWidgetProviderGraph.class, AirQualityActivityConfigWidgetGraph.class);
        // Each configure screen stores its own type number: 0 for the list, 1 circle, 2 indicator,
        // 3 graph.
        assertEquals(0, prefs.getInt("WidgetAirQualityType_" + list, -1));
        assertEquals(1, prefs.getInt("WidgetAirQualityType_" + circle, -1));
        assertEquals(2, prefs.getInt("WidgetAirQualityType_" + indicator, -1));
        assertEquals(3, prefs.getInt("WidgetAirQualityType_" + graph, -1));
        // The station comes from the AirStationLast value written in reset.
        assertEquals("AQ1001", prefs.getString("WidgetStation_" + graph, null));

        // the screens started the app's refresh workers: each widget fills from the data server
        await(() -> "Central Park".equals(caption(list))
                && shown(circle, R.id.widget_img_back_angle) && shown(indicator, R.id.widget_img_back_churchside)
                && shown(graph, R.id.widget_img_back_churchside));
        // Each pair holds a widget id and the image that widget draws into; a drawn bitmap must
        // have a positive width.
        for (int[] w : new int[][]{{circle, R.id.widget_img_back_angle}, {indicator, R.id.widget_img_back_churchside}, {graph, R.id.widget_img_back_churchside}}) {
            assertEquals("Central Park", caption(w[0]));
            ImageView image = widgets.getViewFor(w[0]).findViewById(w[1]);
            assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);
        }
        // the list's rows come from the RemoteViews service, asked for this widget as the launcher asks it
        ListView listView = widgets.getViewFor(list).findViewById(R.id.listview);
        Intent service = new Intent(app, AirWidgetAdapterService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, list);
        // The factory is built for this widget id. onCreate and then onDataSetChanged run in the
        // launcher's order before getCount, which must then be positive.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(AirWidgetAdapterService.class, service).create().get().onGetViewFactory(service);
        rows.onCreate();
        rows.onDataSetChanged();
        assertTrue(rows.getCount() > 0);
        // apply inflates the row's RemoteViews with the list view as parent, as the launcher does.
        View row = rows.getViewAt(0).apply(app, listView);
        assertFalse(((TextView) row.findViewById(R.id.AirStationTextVie)).getText().toString().isEmpty());
        int boxes = 0;
        for (int box : AirWidgetAdapter.textIds) {
            if (row.findViewById(box).getVisibility() == View.VISIBLE) boxes++;
        }
        // Exactly one of the boxes in textIds may show in a row: neither none nor several.
        assertEquals(1, boxes);
    }

    @Test
    public void clicksOpenTheStationTheSettingsThePurchaseAndRefresh() throws Exception {
        int id = addWidget(AirWidgetProvider.class, AirQualityActivityConfigWidgetTable.class);
        await(() -> "Central Park".equals(caption(id)));
        View view = widgets.getViewFor(id);
        // Activities started by the configure screen are dropped, so each getNextStartedActivity
        // below returns the activity from the click just made.
        shadowOf(app).clearNextStartedActivities();

        view.findViewById(R.id.widget_image_lbl).performClick();
        Intent station = shadowOf(app).getNextStartedActivity();
        // resolveActivity returns null unless the manifest declares a matching activity, so each
        // click's target must exist.
        assertNotNull(app.getPackageManager().resolveActivity(station, 0));
        assertEquals("AQ1001", station.getStringExtra("StationKey"));

        view.findViewById(R.id.widget_btn_settings).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(AirQualityActivityConfigWidget.class.getName(), settings.getComponent().getClassName());
        assertEquals(id, settings.getIntExtra("WidgetEditID", 0));
        assertNotNull(app.getPackageManager().resolveActivity(settings, 0));

        view.findViewById(R.id.widget_btn_removeads).performClick();
        Intent removeAds = shadowOf(app).getNextStartedActivity();
        assertEquals("remove ads", removeAds.getStringExtra("WidgetRemoveAds"));

        // refresh: the broadcast reaches the provider, which queues the redraw worker
        view.findViewById(R.id.widget_btn_update).performClick();
        ShadowLooper.idleMainLooper();
        // One click must queue exactly one UpdateWidget job.
        List<WorkInfo> redraw = WorkManager.getInstance(app).getWorkInfosByTag("UpdateWidget").get();
        assertEquals(1, redraw.size());
        // get() on the ListenableFuture throws checked exceptions, which the supplier cannot
        // throw, so they are rethrown as assertion errors.
        await(() -> {
            try {
                return WorkManager.getInstance(app).getWorkInfosByTag("UpdateWidget").get().get(0).getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("Central Park", caption(id));
    }

    @Test
    public void deletingTheLastWidgetOfAStationDeletesItsFile() throws Exception {
        int first = addWidget(AirWidgetProvider.class, AirQualityActivityConfigWidgetTable.class);
        int second = addWidget(AirWidgetProvider.class, AirQualityActivityConfigWidgetTable.class);
        // Both widgets show AQ1001, so they share one cache file whose name starts with
        // geo_point_AQ1001_.
        await(() -> stationFile() != null && "Central Park".equals(caption(second)));
        File file = stationFile();

        // the launcher removes one widget: the other still shows the station, its file stays
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, AirWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, first));
        ShadowLooper.idleMainLooper();
        // The deletion may be handled off the main thread, so half a second passes before checking
        // that the file was kept.
        Thread.sleep(500);
        assertTrue(file.exists());

        // both removed: no widget shows the station any more
        AirWidgetProvider.getInstance().onDeleted(app, new int[]{first, second});
        await(() -> !file.exists());
    }

    private File stationFile() {
        // listFiles returns null if the cache directory can't be listed. Both that case and no
        // match give null, and when several files match only the first is returned.
        File[] files = app.getCacheDir().listFiles((dir, name) -> name.startsWith("geo_point_AQ1001_"));
        return files == null || files.length == 0 ? null : files[0];
    }
}
