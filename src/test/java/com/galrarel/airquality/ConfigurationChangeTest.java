/*
 * Checks that the application's onConfigurationChanged takes the new locale into DialogNav.locale
 * and enqueues one widget redraw tagged UpdateWidget, which replaces the widget's view once it
 * runs. WorkManager runs synchronously during the test, so the enqueued work can be found and run
 * at once. It goes back to a single background thread afterwards. A circle widget is created
 * through the shadow AppWidgetManager before the change, so there is something to redraw.
 */
package com.galrarel.airquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;
import app.dialog.BsvStorage;
import dataserver.DataServer;
import app.dialog.DialogNav;
import com.galrarel.bsvairqualitylib.AirWidgetProviderCircle;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import java.util.concurrent.Executors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** A configuration change keeps the new locale and redraws the widgets. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationChangeTest {
    private AirApplication app;

    @Before
    public void setUp() {
        app = (AirApplication) RuntimeEnvironment.getApplication();
        BsvStorage.instance = null;
        BsvStorage.sharedPreferences = null;
        DataServer.start();
        // SynchronousExecutor runs work on the calling thread, so the redraw finishes inside the
        // test.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    /** Leaves WorkManager on a background thread for later tests: there a station refresh waits for the main looper. */
    @After
    public void backgroundWorkers() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder()
                .setExecutor(Executors.newSingleThreadExecutor()).build(), WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS);
    }

    @Test
    public void aNewLocaleIsKeptAndTheWidgetsAreRedrawn() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidget(AirWidgetProviderCircle.class, R.layout.airwidget);
        // A new View is built on every update, which is what lets assertNotSame detect the redraw.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        View before = widgets.getViewFor(widget);
        // Set to English first, so that ending on German shows the change was taken up.
        DialogNav.locale = Locale.ENGLISH;
        // A copy of the current configuration with only the locale changed.
        android.content.res.Configuration german = new android.content.res.Configuration(app.getResources().getConfiguration());
        german.setLocale(Locale.GERMAN);

        app.onConfigurationChanged(german);

        assertEquals(Locale.GERMAN, DialogNav.locale);
        List<WorkInfo> redraws = WorkManager.getInstance(app).getWorkInfosByTag("UpdateWidget").get();
        assertEquals(1, redraws.size());
        // setInitialDelayMet lets the work run now instead of after its delay; on the synchronous
        // executor it finishes before the next line.
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(redraws.get(0).getId());
        assertNotSame(before, widgets.getViewFor(widget));
    }
}
