/*
 * Exercises the consent screen's three buttons and checks what each writes to the default
 * preferences and what comes next. Personalised stores the click time and opens the map, and
 * non-personalised stores zero and starts the next screen. Paid opens the billing dialog and
 * leaves AdsPesronalised unset. The @Before clears the static singletons of storage, consent,
 * billing and purchase loading, so no state crosses tests; the @After ends the screen. A last test
 * shows that a refresh alone neither starts a screen nor finishes this one.
 */
package com.galrarel.airquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import ads.AdsConsentManager;
import app.dialog.BsvStorage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The consent screen's buttons store the choice and open the last screen. */
@RunWith(RobolectricTestRunner.class)
public class ConsentActivityTest {
    private SharedPreferences prefs;
    private org.robolectric.android.controller.ActivityController<ConsentActivity> screen;

    @org.junit.After
    public void closeScreen() {
        if (screen != null) screen.pause().stop().destroy(); // stops the screen's refresh timer
    }

    private ConsentActivity consentScreen() {
        screen = Robolectric.buildActivity(ConsentActivity.class).setup();
        return screen.get();
    }

    @Before
    public void freshInstall() {
        BsvStorage.instance = null;
        BsvStorage.sharedPreferences = null;
        BsvStorage.purchasedState = -1;
        // Bound to this test's preferences at once, before any timer left by an earlier test can.
        BsvStorage.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        AdsConsentManager.instance = null;
        app.billing.BillingManager.sInstance = null;
        billing2.BillingManager.sharedInstance = null;
        billing.PurchaseLoader.instance = null;
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Read straight from the default preference file, apart from the storage class.
        prefs = app.getSharedPreferences(app.getPackageName() + "_preferences", 0);
    }

    @Test
    public void personalisedButtonStoresConsentAndOpensTheMap() {
        ConsentActivity consent = consentScreen();
        assertTrue(consent.findViewById(R.id.btnPersonalized).isShown());
        long before = System.currentTimeMillis();

        consent.findViewById(R.id.btnPersonalized).performClick();
        // Runs the posted work, including the start of the next screen.
        ShadowLooper.idleMainLooper();

        assertTrue(prefs.getLong("ConsentTime", 0) >= before);
        // The default of 1 is far below the click time, so a missing key fails this check.
        assertTrue("a personalised choice stores its time", prefs.getLong("AdsPesronalised", 1) >= before);
        Intent next = shadowOf(consent).getNextStartedActivity();
        assertNotNull(next);
        // The map is the screen opened after a fresh install's choice.
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(consent.isFinishing());
    }

    @Test
    public void nonPersonalisedButtonStoresZero() {
        ConsentActivity consent = consentScreen();
        consent.findViewById(R.id.btnPersonalizedInAds).performClick();
        // The default of 1 tells a stored 0 apart from a missing key.
        assertEquals(0L, prefs.getLong("AdsPesronalised", 1));
        assertNotNull(shadowOf(consent).getNextStartedActivity());
    }

    @Test
    public void paidButtonOpensTheStoreDialog() {
        ConsentActivity consent = consentScreen();
        consent.findViewById(R.id.btnPaidNonAds).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(consent.getSupportFragmentManager().findFragmentByTag("BsvBillingDialog"));
        // Still the default 1: the paid button stores neither zero nor a time until the purchase
        // flow does more.
        assertEquals(1L, prefs.getLong("AdsPesronalised", 1));
    }

    @Test
    public void theScreenStaysUntilAChoiceIsMade() {
        ConsentActivity consent = consentScreen();
        // Called directly, as the screen's refresh would; the screen must still wait for a button.
        consent.refreshAds();
        assertEquals(null, shadowOf(consent).getNextStartedActivity());
        assertEquals(false, consent.isFinishing());
    }
}
