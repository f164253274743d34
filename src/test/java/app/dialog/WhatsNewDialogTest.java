/*
 * Checks that opening the station table after a version change shows the what's-new dialog once,
 * records the new version, and that its OK button puts the next prompt off by a day. The @Before
 * clears the static storage and the dialog's created flag, so each test starts as a fresh process
 * would. It also writes consent and the older version "0.9.0" into the default preferences.
 * whatsNewOnTableStart builds the table and looks the dialog up by tag. The test calls it twice
 * with no reset in between and expects nothing the second time.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import androidx.fragment.app.DialogFragment;
import com.galrarel.airquality.R;
import com.galrarel.airquality.TableActivity;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A screen's start after a version change shows what's new, once per process. */
@RunWith(RobolectricTestRunner.class)
public class WhatsNewDialogTest {
    private Application app;

    @Before
    public void freshProcessAfterAnUpdate() {
        app = RuntimeEnvironment.getApplication();
        // Static fields outlive a test in one JVM, so the cached storage is dropped and is bound
        // again to this test's preferences.
        BsvStorage.instance = null;
        BsvStorage.sharedPreferences = null;
        WhatsNewDialog.sCreated = false;
        // commit writes at once rather than in the background, so the values are there before the
        // table screen reads them.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
                .putLong("AdsPesronalised", 0L).putString("LastVersion", "0.9.0").commit();
    }

    private DialogFragment whatsNewOnTableStart() {
        TableActivity table = Robolectric.buildActivity(TableActivity.class,
                new Intent(app, TableActivity.class).putExtra("StationKey", "st1")).setup().get();
        // Lets posted work on the main looper run, including the dialog's fragment transaction, so
        // the tag lookup can find it.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Null when no fragment with that tag was added, which is what the second call expects.
        return (DialogFragment) table.getSupportFragmentManager().findFragmentByTag("BsvDialogWhatNews");
    }

    @Test
    public void shownOnNewVersionOnceAndOkPutsItOffADay() {
        DialogFragment dialog = whatsNewOnTableStart();
        assertNotNull("shown on a new version", dialog);
        // Showing the dialog replaced the stored "0.9.0" with the current version.
        assertEquals("1.0.0", BsvStorage.getInstance(app).getString("LastVersion", null));
        long before = System.currentTimeMillis();
        // OK is WhatsNewClickListener's action 0 ("click Later"): the unpaid user is asked again in 24 h
        dialog.getDialog().findViewById(R.id.whats_new_ok).performClick();
        long later = BsvStorage.getInstance(app).getLong("LaterTime", 0);
        // The window is one day, 86,400,000 ms, after the click's start up to one day after now,
        // which brackets whatever time the click read.
        assertTrue(later >= before + 86400000L && later <= System.currentTimeMillis() + 86400000L);
        assertNull("not again in the same process", whatsNewOnTableStart());
    }
}
