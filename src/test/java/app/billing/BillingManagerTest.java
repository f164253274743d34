/*
 * Drives the remove-ads and purchase flows through the station screen and a Play billing client
 * that can report purchases on demand. It checks which dialog is chosen for the locale, the offers
 * and prices that dialog shows, and the purchase flags written to the default preferences.
 * freshInstall clears every billing, ad and dialog singleton and binds storage to this test's
 * application before anything else can. restoreLocale tears the screen down and puts back the
 * locale, time zone and cached language fields that tests change. Billing work and screen timers
 * run on other threads, so the waits use idleUntil.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;
import app.dialog.AdBanner;
import app.dialog.BsvStorage;
import app.dialog.DialogNav;
import billing.PurchaseLoader;
import com.galrarel.airquality.AirApplication;
import com.galrarel.airquality.R;
import com.galrarel.airquality.TableActivity;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import com.android.billingclient.api.BillingClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Remove ads / buy through the store router, the Google and RuStore dialogs, the stored state. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /**
     * Captured when the test instance is built, before any test changes them, so that
     * restoreLocale can put them back.
     */
    private final Locale locale = Locale.getDefault();
    private final TimeZone timeZone = TimeZone.getDefault();
    /**
     * The default shared preferences, where the tests read the purchase flags.
     */
    private SharedPreferences prefs;
    /**
     * Kept so the after-method can destroy the activity; it stays null in a test that never opens
     * the screen.
     */
    private org.robolectric.android.controller.ActivityController<TableActivity> screen;

    @Before
    public void freshInstall() {
        BsvStorage.instance = null;
        BsvStorage.sharedPreferences = null;
        BsvStorage.purchasedState = -1;
        // Bound to this test's preferences at once, before any timer left by an earlier test can.
        BsvStorage.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        dataserver.DataServer.start(); // the station screen asks the data-server replacement
        // The ad SDK is marked as not initialised, not ready and not waiting, so no test inherits
        // a started SDK.
        AdBanner.sdkInited = false;
        AdBanner.sdkReady = false;
        AdBanner.waitingForInit = false;
        // Both billing managers, both billing dialogs and the purchase loader are nulled, so no
        // instance from an earlier test is reused.
        BillingManager.sInstance = null;
        BillingDialog.current = null;
        billing2.BillingManager.sharedInstance = null;
        PurchaseLoader.instance = null;
        billing.BillingDialog.instance = null;
        resetLanguage();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The package name plus _preferences names the default preferences file, where the store
        // flags are checked.
        prefs = app.getSharedPreferences(app.getPackageName() + "_preferences", 0);
    }

    @After
    public void restoreLocale() {
        if (screen != null) screen.pause().stop().destroy(); // stops the screen's refresh timer
        BsvStorage.purchasedState = -1;
        Locale.setDefault(locale);
        TimeZone.setDefault(timeZone);
        resetLanguage();
    }

    /**
     * Sets the cached language fields back to unset values, so that a locale set by one test is
     * not kept for the next.
     */
    private static void resetLanguage() {
        DialogNav.languageCode = null;
        DialogNav.languageIndex = -1;
        DialogNav.timeZoneOffset = Integer.MIN_VALUE;
    }

    private static void idleUntil(BooleanSupplier done) {
        // The Play client's history call and the screens' refresh timer run on their own threads:
        // wait in real time too (up to 10 s).
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and carries on looping.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Opens the station screen for AQ1001 through create, start and resume, and keeps the
     * controller so the after-method can destroy it.
     */
    private TableActivity table() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TableActivity.class).putExtra("StationKey", "AQ1001");
        screen = Robolectric.buildActivity(TableActivity.class, intent).setup();
        return screen.get();
    }

    /** The Play client: set up by the app on its first use, its setup chain run to the end. */
    private static BillingClient connectedClient() {
        // Calling getBilling is what creates the manager; the wait ends once the first product
        // details list and the second pending purchases list are both filled.
        AirApplication.instance.getBilling();
        BillingManager manager = BillingManager.getInstance();
        idleUntil(() -> manager.productDetailsLists[0] != null && manager.pendingPurchases[1] != null);
        return manager.billingClient;
    }

    @Test
    public void removeAdsOpensTheGoogleDialogAndABuyLeavesTheUserUnpaid() {
        // The store flag is written before the screen opens, so removeAds takes the Google route.
        prefs.edit().putBoolean("GoogleStoreEnabled", true).commit();
        TableActivity table = table();
        connectedClient();

        assertTrue(table.removeAds());
        idleUntil(() -> BillingDialog.current != null);
        BillingDialog dialog = BillingDialog.current;
        assertNotNull("the Google dialog shows", dialog);
        assertEquals("air999_pro", dialog.inAppPurchase.c);
        assertEquals("$9.99", ((TextView) dialog.findView(R.id.price)).getText().toString());
        assertEquals("the subscription's offers tagged first and second", "airquality30:base airquality30:trial",
                dialog.firstOffer.a + " " + dialog.secondOffer.a);
        assertEquals("1 month", ((TextView) dialog.findView(R.id.price4)).getText().toString());
        assertFalse("no rewarded ad is ever ready", dialog.findView(R.id.buttonPrice2).isShown());

        assertTrue("the first offer starts selected", dialog.findView(R.id.badge1).isShown());
        dialog.findView(R.id.layoutBuy2).performClick();
        assertTrue("a tap selects the trial offer", dialog.findView(R.id.badge2).isShown());
        assertFalse(dialog.findView(R.id.badge1).isShown());

        // The buy button launches the flow; idling delivers the client's response, and the user
        // must still be unpaid afterwards.
        dialog.findView(R.id.buttonPrice4).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, BillingManager.getInstance().lastBillingResult.a);
        assertFalse(BsvStorage.getInstance(null).isPurchased(true, true, true));
    }

    @Test
    public void aReportedPurchaseSetsTheStoreFlagsAndItsRemovalClearsThem() throws Exception {
        BillingClient client = connectedClient();
        assertFalse(BsvStorage.getInstance(null).isPurchased(true, true, true));

        // The flags are asserted straight after this call, without idling, so reporting a purchase
        // writes them in the same call.
        client.reportPurchase("airquality30", "subs");

        assertTrue(BsvStorage.getInstance(null).isPurchased(true, true, true));
        // Only the Google keys change: the subscription flag and id are set, the in-app id stays
        // absent, and the second store's flag stays 0.
        assertEquals(1, prefs.getInt("isPurchased_GoogleStore", 0));
        assertEquals(1, prefs.getInt("isPurchasedSubs_GoogleStore", 0));
        assertEquals("airquality30", prefs.getString("isPurchasedSubsID_GoogleStore", null));
        assertNull(prefs.getString("isPurchasedInAppID_GoogleStore", null));
        assertEquals(0, prefs.getInt("isPurchased_RuStore", 0));

        // The subscription ends; the app learns it on its next connection.
        client.removePurchase("airquality30");
        // The reconnect makes the manager read purchases again; the purchase is gone, so the flags
        // must drop back.
        BillingManager.getInstance().startConnection("onReconnect");
        idleUntil(() -> !BsvStorage.getInstance(null).isPurchased(true, true, true));

        assertFalse(BsvStorage.getInstance(null).isPurchased(true, true, true));
        // Defaults of -1 show that the keys were written as 0, not merely left unset.
        assertEquals(0, prefs.getInt("isPurchased_GoogleStore", -1));
        assertEquals(0, prefs.getInt("isPurchasedSubs_GoogleStore", -1));
        assertNull(prefs.getString("isPurchasedSubsID_GoogleStore", null));
    }

    @Test
    public void aSubscriptionInTheHistoryIsRemembered() throws Exception {
        // The manager is created first so that the past purchase is in the client before
        // connectedClient runs the setup chain that reads the history.
        AirApplication.instance.getBilling();
        BillingManager manager = BillingManager.getInstance();
        manager.billingClient.reportPastPurchase("airquality90", "subs");
        connectedClient();

        assertTrue(prefs.getBoolean("isPurchasedSubsInHistory", false));
        assertFalse("history is no purchase", BsvStorage.getInstance(null).isPurchased(true, true, true));
    }

    @Test
    public void underTheRussianOffsetRemoveAdsOpensTheRuStoreDialog() {
        // A Russian locale with a positive Moscow offset makes isRussianPositiveOffset true.
        // removeAds then shows the fragment tagged for the second store, and the Google dialog is
        // never created.
        Locale.setDefault(new Locale("ru", "RU"));
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        assertTrue(DialogNav.isRussianPositiveOffset());
        TableActivity table = table();

        assertTrue(table.removeAds());
        idleUntil(() -> billing.BillingDialog.instance != null);

        assertNotNull(table.getSupportFragmentManager().findFragmentByTag("RuStoreBillingDialog"));
        assertNull(BillingDialog.current);
        assertFalse(BsvStorage.getInstance(null).isPurchased(true, true, true));
    }
}
