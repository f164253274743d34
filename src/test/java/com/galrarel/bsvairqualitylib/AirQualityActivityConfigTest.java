/*
 * Opens the settings screen through the station table's settings button and checks that its
 * choices reach the code that reads them. Covered are unit type, text size, map type with night
 * mode, a picked colour with its tint, a confirmed reset, and a widget configuration's result. The
 * @Before resets storage statics and cached night-mode values, stores consent, starts the data
 * server and runs WorkManager synchronously. The @After methods restore follow-system night mode,
 * destroy every screen opened through show, and put WorkManager back on a background thread.
 */
package com.galrarel.bsvairqualitylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;
import app.airquality.AirSettings;
import app.dialog.BsvStorage;
import dataserver.DataServer;
import app.dialog.ColorDialog;
import app.dialog.ConfirmDialog;
import app.map.GeoPoint;
import app.map.MapPreferences;
import com.galrarel.airquality.AirApplication;
import com.galrarel.airquality.ConfigActivity;
import com.galrarel.airquality.TableActivity;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import java.util.concurrent.Executors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The settings screen, opened from the station screen, stores what is chosen on it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AirQualityActivityConfigTest {
    private AirApplication app;
    /**
     * Every controller built by show, so the teardown can destroy each one.
     */
    private final List<ActivityController<?>> shown = new ArrayList<>();

    @Before
    public void consentGiven() {
        app = (AirApplication) RuntimeEnvironment.getApplication();
        BsvStorage.instance = null;
        BsvStorage.sharedPreferences = null;
        // Static caches survive between tests in one JVM, so each is reset to a fixed value before
        // the test.
        BsvStorage.unitDistanceLength = -1;
        // AdsPesronalised stored as 0, as StartTest does for a consent already given.
        AirSettings.getInstance(app).putLong("AdsPesronalised", 0L);
        BsvStorage.nightDayMode = -100;
        AirApplication.lastNightMode = -1;
        DataServer.start();
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    @After
    public void closeScreensAndDayAndNightAgain() {
        // The default night mode is process-wide, and the map type test sets it to always night,
        // so it is put back before later tests; the idle lets screens react to it.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        idle();
        for (ActivityController<?> screen : shown) screen.pause().stop().destroy(); // their timers stop
    }

    private <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        shown.add(screen);
        // Lets work posted during setup finish before the screen is used.
        idle();
        return screen.get();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /** Opens the settings the way the station screen does: its settings button. */
    private ConfigActivity openFromTable() {
        TableActivity table = show(TableActivity.class, new Intent(app, TableActivity.class).putExtra("StationKey", "AQ1001"));
        table.findViewById(R.id.button_table_settings).performClick();
        // The settings button starts the settings screen, and its intent is used to build it.
        Intent next = shadowOf(table).getNextStartedActivity();
        assertEquals(ConfigActivity.class.getName(), next.getComponent().getClassName());
        return show(ConfigActivity.class, next);
    }

    private static void choose(Activity a, int spinnerId, int position) {
        ((Spinner) a.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    /** Leaves WorkManager on a background thread for later tests: there a station refresh waits for the main looper. */
    @After
    public void backgroundWorkers() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder()
                .setExecutor(Executors.newSingleThreadExecutor()).build(), WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS);
    }

    @Test
    public void choicesOnTheScreenAreReadByTheCodeThatUsesThem() throws Exception {
        ConfigActivity config = openFromTable();
        View root = (View) config.findViewById(R.id.version).getParent(); // the whole scrolled list
        // The native graphics mode draws real pixels, so the saved image shows the laid-out list;
        // the view must have a non-zero size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/settings.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        choose(config, R.id.unitType, 0); // km
        // A distance of 1.5 formatted after picking km ends in " km".
        assertTrue(GeoPoint.formatDistance(app, 1.5).endsWith(" km"));

        choose(config, R.id.displaySize, 8); // 16
        assertEquals(16, AirSettings.getInstance(app).getTextSize(0));

        choose(config, R.id.mapType, 2); // "night only": the map's type and the app's night mode
        assertEquals(8, MapPreferences.getInstance(app).getMapBsvType());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void aPickedColourIsStoredAndTinted() {
        ConfigActivity config = openFromTable();
        // The button with id btnPurchaseAds opens the colour dialog on this screen.
        config.findViewById(R.id.btnPurchaseAds).performClick();
        idle();
        ColorDialog dialog = (ColorDialog) config.getSupportFragmentManager().findFragmentByTag("BsvDialogColor");
        assertNotNull(dialog);
        RecyclerView grid = (RecyclerView) dialog.findView(R.id.color_recyclerview_color);
        // A RecyclerView binds no rows until it is measured and laid out; 600 by 600 px gives room
        // for position 7.
        grid.measure(0, 0);
        grid.layout(0, 0, 600, 600);
        grid.findViewHolderForAdapterPosition(7).itemView.performClick(); // a red
        // The colour at position 7 in the dialog's cached palette is what the click should store
        // and tint.
        int red = (int) ColorDialog.cachedColors.get(7);
        assertEquals(red, BsvStorage.getInstance(app).getColor(app, 3, 0));
        ImageView swatch = config.findViewById(R.id.btnPurchaseAdsPrice);
        assertEquals(red, swatch.getImageTintList().getDefaultColor());
    }

    @Test
    public void resetSettingsRestoresColoursAndTextSizeOnceConfirmed() {
        SharedPreferences prefs = BsvStorage.getInstance(app).preferences;
        // A colour and a text size of 20 are seeded, so the reset has something to undo.
        prefs.edit().putInt(BsvStorage.colorKey(0, 3, false, false), 0xFF112233).putInt("TextSize_a", 20).commit();
        ConfigActivity config = openFromTable();
        // The button with id open_map asks for confirmation before resetting.
        config.findViewById(R.id.open_map).performClick();
        idle();
        ConfirmDialog confirm = (ConfirmDialog) config.getSupportFragmentManager().findFragmentByTag("BsvDialogConfirm");
        confirm.findView(R.id.confirm_yes).performClick();
        idle();
        int colour = BsvStorage.getInstance(app).getColor(app, 3, 0);
        // After the reset, the stored colour no longer equals the seeded one, the tint shows it,
        // and the text size is back at 12.
        assertNotEquals(0xFF112233, colour);
        assertEquals(colour, ((ImageView) config.findViewById(R.id.btnPurchaseAdsPrice)).getImageTintList().getDefaultColor());
        assertEquals(12, BsvStorage.getInstance(app).getTextSize(0));
    }

    @Test
    public void closingANewWidgetsSettingsPlacesTheWidget() {
        // A configure intent for widget 7, like the one sent when a widget is added.
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, AirQualityActivityConfigWidgetTable.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        AirQualityActivityConfigWidgetTable config = show(AirQualityActivityConfigWidgetTable.class, configure);
        // The result starts as cancelled, so backing out of the screen leaves no widget placed.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
        // The button with id password closes the screen with an OK result.
        config.findViewById(R.id.password).performClick();
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        // The result must carry the widget's id back.
        assertEquals(7, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }
}
