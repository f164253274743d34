/*
 * The setup marks the device as a TV and resets the app's storage singletons. The test clicks the
 * agreement link on ConsentActivity and takes the intent it started. It then builds BsvWebActivity
 * from that same intent, so the web screen gets exactly what the link sent. Last, it checks the
 * URL the WebView loaded and that the close button finishes the activity.
 */
package com.galrarel.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import app.dialog.BsvStorage;
import app.dialog.DialogNav;
import com.galrarel.airquality.ConsentActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** On a TV a link opens in the app's web screen, which loads the URL it was given. */
@RunWith(RobolectricTestRunner.class)
public class BsvWebActivityTest {
    private Application app;

    @Before
    public void television() {
        app = RuntimeEnvironment.getApplication();
        BsvStorage.instance = null;
        BsvStorage.sharedPreferences = null;
        // "android.software.leanback" is the PackageManager feature that Android TV devices
        // report.
        shadowOf(app.getPackageManager()).setSystemFeature("android.software.leanback", true);
    }

    @Test
    public void agreementLinkOnTvLoadsThePageAndCloseFinishes() {
        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        consent.findViewById(com.galrarel.airquality.R.id.agreement).performClick();
        // Robolectric only records the started intent, so the test must build the next activity
        // itself.
        Intent next = shadowOf(consent).getNextStartedActivity();
        assertEquals(BsvWebActivity.class.getName(), next.getComponent().getClassName());
        BsvWebActivity web = Robolectric.buildActivity(BsvWebActivity.class, next).setup().get();
        // This R is com.galrarel.core.R, while the agreement id above comes from
        // com.galrarel.airquality.R.
        WebView page = web.findViewById(R.id.web_content);
        // Robolectric's WebView shadow records the URL passed to loadUrl without fetching it.
        assertEquals(DialogNav.getPrivacyPolicyUrl(app), shadowOf(page).getLastLoadedUrl());
        web.findViewById(R.id.button_close).performClick();
        assertTrue(web.isFinishing());
    }
}
