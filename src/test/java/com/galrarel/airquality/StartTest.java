/*
 * Follows the launcher intent to the splash and checks which screen it starts. It is the consent
 * screen on a fresh install, and the station table for the saved station once consent and a
 * last-screen choice are stored. nextScreenAfterSplash confirms the launcher points at the splash,
 * runs it for 600 ms, takes the intent it started and destroys it. The second test then opens the
 * table from that intent to show the hand-off works.
 */
package com.galrarel.airquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import app.dialog.BsvStorage;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The launcher intent leads through the splash to the consent screen, then to the last screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;

    @Before
    public void freshInstall() {
        app = RuntimeEnvironment.getApplication();
        BsvStorage.instance = null;
        BsvStorage.sharedPreferences = null;
        // Static storage state would otherwise carry over from an earlier test in the same JVM.
        BsvStorage.purchasedState = -1;
        // bound to this test's preferences at once, before a timer left by an earlier test can
        BsvStorage.getInstance(app);
    }

    private Intent nextScreenAfterSplash() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // The splash starts its next screen from posted work, so the looper is advanced 600 ms
        // before the intent is read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        // Destroyed before the asserts, so the splash is ended even when one fails.
        splash.pause().stop().destroy();
        assertNotNull("the splash starts the next screen", next);
        return next;
    }

    @Test
    public void freshInstallShowsConsent() {
        assertEquals(ConsentActivity.class.getName(), nextScreenAfterSplash().getComponent().getClassName());
    }

    @Test
    public void afterConsentTheLastStationTableOpens() {
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName() + "_preferences", 0);
        // Consent given as 0, the last screen not the map, and the last station "st1".
        prefs.edit().putLong("AdsPesronalised", 0L).putBoolean("isLastActivityMap", false)
                .putString("AirStationLast", "st1").commit();
        Intent next = nextScreenAfterSplash();
        assertEquals(TableActivity.class.getName(), next.getComponent().getClassName());
        // The saved station travels as the StationKey extra.
        assertEquals("st1", next.getStringExtra("StationKey"));
        ActivityController<TableActivity> table = Robolectric.buildActivity(TableActivity.class, next).setup();
        // isShown is true only when the decor view and its parents are visible and attached.
        assertEquals(true, table.get().getWindow().getDecorView().isShown());
        table.pause().stop().destroy();
    }
}
