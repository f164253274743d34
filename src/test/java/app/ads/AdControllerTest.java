/*
 * Robolectric tests of the ad banner and of the share reward, both run against a fresh install.
 * Before each test, the static singletons of BsvStorage, AdBanner, AdController and the billing
 * managers are reset, and the data server is started. After each test, the open screen is
 * destroyed and the purchase state is cleared again. idleUntil advances the main looper and real
 * time together, because the store client and the refresh timer run off the main thread. The
 * banner test checks that a reported purchase hides the container on the screen's next refresh.
 * The share test checks that the reward time is 25 h from now and expires once its cached end has
 * passed.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import app.airquality.AirActivityListener;
import app.dialog.AdBanner;
import app.dialog.BsvActivity;
import app.dialog.BsvStorage;
import billing.PurchaseLoader;
import com.galrarel.airquality.AirApplication;
import com.galrarel.airquality.ConsentActivity;
import com.galrarel.airquality.TableActivity;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The banner of Map/Table/Config for an unpaid user, and the 25 h reward of a share. */
@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {
    /**
     * Kept so forgetPurchase can tear down whichever screen a test opened.
     */
    private org.robolectric.android.controller.ActivityController<? extends BsvActivity> screen;

    @Before
    public void freshInstall() {
        // Clearing the instance and preferences forces getInstance to rebind. A purchasedState of
        // -1 is the value these tests start from and restore afterwards.
        BsvStorage.instance = null;
        BsvStorage.sharedPreferences = null;
        BsvStorage.purchasedState = -1;
        // Bound to this test's preferences at once, before any timer left by an earlier test can.
        BsvStorage.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        dataserver.DataServer.start(); // the station screen asks the data-server replacement
        AdBanner.sdkInited = false;
        AdBanner.sdkReady = false;
        AdBanner.waitingForInit = false;
        AdController.lastPersonalised = -1;
        app.billing.BillingManager.sInstance = null;
        billing2.BillingManager.sharedInstance = null;
        PurchaseLoader.instance = null;
    }

    @After
    public void forgetPurchase() {
        if (screen != null) screen.pause().stop().destroy(); // stops the screen's refresh timer
        BsvStorage.purchasedState = -1;
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) {
        // The Play client's history call and the screens' refresh timer run on their own threads:
        // wait in real time too (up to 10 s).
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling, so an interrupted wait can still
                // pass.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    public void bannerShowsForAnUnpaidUserAndHidesOncePurchased() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TableActivity.class).putExtra("StationKey", "AQ1001");
        org.robolectric.android.controller.ActivityController<TableActivity> c = Robolectric.buildActivity(TableActivity.class, intent).setup();
        screen = c;
        TableActivity table = c.get();
        // Looked up before the banner loads, so the same view is checked both before and after the
        // purchase.
        final View container = table.findViewById(2131361894);
        // The banner is created asynchronously, so the test waits until the screen's ads object
        // and its banner view both exist.
        idleUntil(() -> table.ads != null && table.ads.bannerView != null);

        assertEquals(View.VISIBLE, container.getVisibility());
        assertNotNull("the banner view sits in the container", table.ads.bannerView);
        // The banner is attached directly inside the container, not nested deeper.
        assertEquals(table.ads.bannerView.getParent(), container);
        assertTrue("the remove-ads label shows beside it", table.findViewById(2131362580).isShown());

        // The store reports a purchase; the screen's ads follow on their next refresh.
        app.billing.BillingManager.getInstance().billingClient.reportPurchase("air999_pro", "inapp");
        // The purchase is reported off the main thread and the screen picks it up on its refresh,
        // so the test waits for the container to hide.
        idleUntil(() -> container.getVisibility() == View.GONE);

        // After the purchase, the storage reports purchased, the container is GONE, and the banner
        // view has been dropped.
        assertTrue(BsvStorage.getInstance(null).isPurchased(true, true, true));
        assertEquals(View.GONE, container.getVisibility());
        assertNull(table.ads.bannerView);
    }

    @Test
    public void aShareGrantsTwentyFiveHours() {
        org.robolectric.android.controller.ActivityController<ConsentActivity> c = Robolectric.buildActivity(ConsentActivity.class).setup();
        screen = c;
        BsvActivity activity = c.get();
        BsvStorage storage = BsvStorage.getInstance(null);
        assertFalse(storage.isPurchased(true, true, true));

        // A share that reports failure must leave the unpaid state unchanged.
        new AirActivityListener(activity).onShareResult("app", "text", false);
        assertFalse("a failed share grants nothing", storage.isPurchased(true, true, true));

        long now = System.currentTimeMillis();
        new AirActivityListener(activity).onShareResult("app", "text", true);
        assertTrue(storage.isPurchased(true, true, true));
        // With false as the first argument the reward is not counted, while with true it is.
        assertFalse("the reward is no purchase", storage.isPurchased(false, true, true));
        long end = storage.getLong("PurchaseRewardTime", 0);
        // 25 h is 90,000,000 ms. The stored end must lie within 5 s of now plus that amount, to
        // allow for time taken between now and the call.
        assertTrue(Math.abs(end - now - Duration.ofHours(25).toMillis()) < 5000);

        // 25 h later (the app's clock is the wall clock): the end time has passed.
        storage.purchaseRewardTimeCache = System.currentTimeMillis() - 1;
        assertFalse(storage.isPurchased(true, true, true));
        // An expired reward is also cleared in storage to 0, not left at its old end time.
        assertEquals(0L, storage.getLong("PurchaseRewardTime", -1));
    }
}
