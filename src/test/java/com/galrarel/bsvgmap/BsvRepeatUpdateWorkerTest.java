/*
 * reset clears the app's static singletons and starts a test WorkManager, so each test begins with
 * no queued work. The test binds a circle widget to a station through the default preferences. It
 * then calls startRepeatedLoad twice and checks that WorkManager holds a single periodic request.
 * Finally the TestDriver releases that request, and await drives the main looper until the widget
 * shows the station's data.
 */
package com.galrarel.bsvgmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import app.airquality.OfflineStationCollection;
import app.dialog.BsvRequest;
import app.dialog.BsvStorage;
import app.dialog.BsvWidgetProvider;

import com.galrarel.airquality.AirApplication;
import com.galrarel.airquality.R;
import com.galrarel.bsvairqualitylib.AirWidgetProvider;
import com.galrarel.bsvairqualitylib.AirWidgetProviderCircle;
import com.galrarel.bsvairqualitylib.AirWidgetProviderGraph;
import com.galrarel.bsvairqualitylib.AirWidgetProviderIndicator;

import dataserver.DataServer;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/** The repeated load queues the 12-hour work once; its run refreshes the widgets' stations and redraws them. */
@RunWith(RobolectricTestRunner.class)
public class BsvRepeatUpdateWorkerTest {
    private Application app;
    /**
     * The single thread the test WorkManager runs workers on; a new one is made for each test and
     * shut down after it.
     */
    private ExecutorService workers;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        BsvStorage.instance = null;
        BsvStorage.sharedPreferences = null;
        BsvWidgetProvider.appWidgetManager = null;
        AirWidgetProvider.instance = null;
        AirWidgetProviderCircle.circleInstance = null;
        AirWidgetProviderGraph.graphInstance = null;
        AirWidgetProviderIndicator.indicatorInstance = null;
        OfflineStationCollection.onlineInstance = null;
        OfflineStationCollection.offlineInstance = null;
        // The test clears these two again before its second startRepeatedLoad, so that call sees
        // the state a new process would.
        BsvRepeatUpdateWorker.enabled = false;
        AirApplication.lastRepeatLoadMillis = 0;
        BsvRequest.requestQueue = null;
        DataServer.start();
        workers = Executors.newSingleThreadExecutor();
        // PRESERVE_EXECUTORS keeps the executor given in the Configuration instead of a
        // synchronous one. Work therefore runs on the workers thread, and the test must poll for
        // its results.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder()
                .setExecutor(workers).build(),
                WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS);
    }

    @After
    public void stopWorkers() {
        // shutdownNow interrupts a worker still running, so it cannot write preferences while the
        // next test runs.
        workers.shutdownNow();
    }

    /**
     * Work runs on the executor thread, but anything it posts to the main thread waits until this
     * thread idles the main looper. Each pass does that, then sleeps 10 ms, for at most 30 s; fail
     * then throws AssertionError.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void periodicWorkQueuedOnceAndItsRunRefreshesTheWidget() throws Exception {
        // The package name plus "_preferences" in mode 0 (MODE_PRIVATE) is the file
        // PreferenceManager's default preferences use.
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName() + "_preferences", 0);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(AirWidgetProviderCircle.class, R.layout.airwidget);
        // Both keys end in the widget id; commit writes synchronously, so the values exist before
        // the load starts.
        prefs.edit().putString("WidgetStation_" + id, "AQ1002").putInt("WidgetAirQualityType_" + id, 1).commit();

        AirApplication.instance.startRepeatedLoad();
        // a later process start finds the queued work and leaves it alone
        BsvRepeatUpdateWorker.enabled = false;
        AirApplication.lastRepeatLoadMillis = 0;
        AirApplication.instance.startRepeatedLoad();
        // get() blocks on the ListenableFuture. Exactly one entry shows that the second call did
        // not add another request under this tag.
        List<WorkInfo> repeated = WorkManager.getInstance(app).getWorkInfosByTag("RepeatedInternetLoad").get();
        assertEquals(1, repeated.size());
        WorkInfo periodic = repeated.get(0);
        assertTrue(periodic.getTags().contains("BSV_WORK"));
        // WorkManager tags every request with its worker's class name, so this identifies which
        // worker the periodic request runs.
        assertTrue(periodic.getTags().contains(BsvRepeatUpdateWorker.class.getName()));
        assertEquals(TimeUnit.HOURS.toMillis(12), periodic.getPeriodicityInfo().getRepeatIntervalMillis());
        assertEquals(NetworkType.UNMETERED, periodic.getConstraints().getRequiredNetworkType());

        // the 12 hours pass on Wi-Fi: the repeat worker queues the refresh of all stations, which redraws
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(app);
        // Both calls are needed: the request needs an unmetered network and is periodic, so it
        // stays blocked until its constraints and its period delay are both reported met.
        driver.setAllConstraintsMet(periodic.getId());
        driver.setPeriodDelayMet(periodic.getId());
        // The loop ends only when the worker has written its stat key and the circle widget's
        // label reads the station name.
        await(() -> prefs.getString("BsvRepeatUpdateWorkerStat", null) != null
                && "River Side".equals(((TextView) widgets.getViewFor(id).findViewById(R.id.widget_image_lbl)).getText().toString()));
        assertNotNull(((android.widget.ImageView) widgets.getViewFor(id).findViewById(R.id.widget_img_back_angle)).getDrawable());
    }
}
