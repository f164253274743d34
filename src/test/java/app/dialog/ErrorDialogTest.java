/*
 * Opens the station screen under a test WorkManager and checks the error and choice dialogs shown
 * on it. It covers three paths: from the error dialog through the choice dialog to a share chooser
 * carrying an e-mail intent with report.txt attached; the choice callback across a pause and
 * resume; and the default text for an empty message. shown idles the looper, then looks a dialog
 * up by its tag and fails if it is absent. The report test also checks that the written report
 * holds its state sections and none of the traced values.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.work.Configuration;
import androidx.work.testing.WorkManagerTestInitHelper;
import java.util.concurrent.Executors;
import com.galrarel.airquality.R;
import com.galrarel.airquality.TableActivity;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The error dialog's report button sends the technical report as report.txt by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class ErrorDialogTest {
    private Application app;
    /**
     * Controller kept so a test can drive the lifecycle, as the choice test does.
     */
    private ActivityController<TableActivity> screen;
    private TableActivity table;

    @Before
    public void openTable() {
        app = RuntimeEnvironment.getApplication();
        // Storage singletons are cleared so preferences bind to this test's application.
        BsvStorage.instance = null;
        BsvStorage.sharedPreferences = null;
        WhatsNewDialog.sCreated = true; // this process's what's new attempt is spent
        // PRESERVE_EXECUTORS keeps the single-thread executor from the configuration instead of
        // swapping in synchronous ones.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                // workers on a background thread, as on a device: a station refresh waits for an answer the main looper delivers
                new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build(),
                WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS);
        // Written before the screen is built, so the screen finds the value when it is created.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
                .putLong("AdsPesronalised", 0L).commit();
        screen = Robolectric.buildActivity(TableActivity.class,
                new Intent(app, TableActivity.class).putExtra("StationKey", "st1")).setup();
        table = screen.get();
    }

    private DialogFragment shown(String tag) {
        // Idles 100 ms so that a pending fragment transaction commits before the lookup by tag.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        DialogFragment dialog = (DialogFragment) table.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " shown", dialog);
        return dialog;
    }

    @Test
    public void reportButtonMailsReportTxt() throws Exception {
        // log lines that begin with a token or a password are cut before the value
        AppLog.trace("Token", "t0k3nvalue");
        AppLog.trace("Password", "s3cretvalue");
        // create posts the dialog, and shown then waits for it by its tag.
        ErrorDialog.create(table, "Station failed");
        // the report button: ErrorDialog wires its report listener to the shared id button_ok
        shown("BsvDialogError").getDialog().findViewById(R.id.button_ok).performClick();
        // The first item of the choice dialog leads on to the e-mail report.
        shown("BsvDialogChoice").getDialog().findViewById(R.id.choice_dialog_item0).performClick();
        Intent chooser = null;
        // The chooser is not started at once, so the loop sleeps and idles up to 100 times, 10 s
        // in all, until the activity records a started intent.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            chooser = shadowOf(table).getNextStartedActivity();
        }
        assertNotNull("the chooser opens", chooser);
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(AppLog.reportEmail, send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Station failed", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a file provider URI for report.txt in the cache directory, which the test
        // then reads from disk.
        assertEquals("content://com.galrarel.airquality.fileprovider/cache/report.txt", uri.toString());
        String report = new String(Files.readAllBytes(new File(app.getCacheDir(), "report.txt").toPath()), StandardCharsets.UTF_8);
        // Markers the report must contain: its start and end lines, the purchase state, and the
        // empty work list of the test WorkManager.
        for (String section : new String[]{"---start of technical data about app state-----", "isPurchased",
                "Purchased_google=", "workInfo list size=0", "---end of technical data about app state-----"}) {
            assertTrue(section, report.contains(section));
        }
        assertFalse(report.contains("t0k3nvalue") || report.contains("s3cretvalue"));
    }

    @Test
    public void choiceDialogReportsOnlyThePickMadeAfterABackground() {
        List<Integer> results = new ArrayList<>();
        // results::add records every index the dialog reports, so the list shows both whether a
        // pick was reported and how often.
        ChoiceDialog.show2(table, new String[]{"Send"}, results::add);
        DialogFragment choice = shown("BsvDialogChoice");
        // After a full background and return, nothing must have been reported; the tap on the same
        // dialog afterwards reports index 0 exactly once.
        screen.pause().stop().restart().start().resume();
        assertEquals(new ArrayList<Integer>(), results);
        choice.getDialog().findViewById(R.id.choice_dialog_item0).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList(0), results);
    }

    @Test
    public void emptyMessageShowsTheDefaultText() {
        // An empty message is replaced by the error_message_code string.
        ErrorDialog.create(table, "");
        TextView message = shown("BsvDialogError").getDialog().findViewById(R.id.message);
        assertEquals(app.getString(R.string.error_message_code), message.getText().toString());
    }
}
