/*
 * Runs the app under Robolectric from the manifest's launcher intent, follows each screen it
 * starts, prints every screen's visible texts, and saves the last screen, or the dialog over it,
 * as target/start.png. System properties seed preferences, the locale and time zone, and a list of
 * views to tap. start loops on the current screen's next started intent. When there is none, it
 * performs the next tap. It stops only when no screen was started and no taps remain. show builds
 * each screen, and settle gives the data server real time to answer.
 */
package com.galrarel.airquality;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.startup.InitializationProvider;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric as a phone would, from the launcher intent of the
 * manifest through the splash, prints the screen reached and saves it as target/start.png.
 * Run with the README's start command (not part of the test suite). Options: -Dstart.station=KEY stores
 * KEY as the last station shown on the station screen before the launch; -Dstart.googleStore=true stores
 * the Google store switch; -Dstart.locale=ru-RU -Dstart.timeZone=Europe/Moscow set the phone's language
 * and time zone; -Dstart.tap=ID,ID... taps those views (by id name) one after the other on the
 * screens (or the dialog on top) reached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before any screen is built, so the first screens' requests get answers.
        dataserver.DataServer.start();
        // Robolectric creates no content providers on its own, so the androidx startup provider is
        // set up by hand and the manifest's initializers run as on a phone.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.galrarel.airquality.androidx-startup");
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        String station = System.getProperty("start.station", "");
        // The default preference file is named after the package with "_preferences", the same
        // file the tests write.
        android.content.SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences(pkg + "_preferences", Context.MODE_PRIVATE);
        if (!station.isEmpty()) {
            // what an earlier session leaves behind: the station screen was the last one, for this station
            settings.edit().putString("AirStationLast", station).putBoolean("isLastActivityMap", false).commit();
        }
        if (Boolean.getBoolean("start.googleStore")) {
            // the Google store switch, which nothing in this code writes: the Google dialog then offers its products
            settings.edit().putBoolean("GoogleStoreEnabled", true).commit();
        }
        if (!System.getProperty("start.locale", "").isEmpty()) {
            // the phone's language and time zone, e.g. ru-RU and Europe/Moscow
            java.util.Locale.setDefault(java.util.Locale.forLanguageTag(System.getProperty("start.locale")));
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(System.getProperty("start.timeZone", "UTC")));
            // read again: the application's start already read them
            app.dialog.DialogNav.languageCode = null;
            app.dialog.DialogNav.languageIndex = -1;
            app.dialog.DialogNav.timeZoneOffset = Integer.MIN_VALUE;
        }
        // Splitting "" gives one empty entry, so empty entries are removed: an unset property
        // gives no taps, and "a,,b" gives a then b.
        List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("start.tap", "").split(",")));
        taps.removeIf(String::isEmpty);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Activity screen = show(launcher);
        while (true) {
            Intent next = shadowOf(screen).getNextStartedActivity();
            // A started screen is followed first; a tap happens only once the current screen
            // started nothing.
            if (next == null && !taps.isEmpty()) {
                // a tap on a view of the screen reached, by its id name
                int id = screen.getResources().getIdentifier(taps.remove(0), "id", pkg);
                android.app.Dialog dialog = shownDialog();
                // The dialog on top wins when it holds a view with that id; otherwise the screen's
                // view is used.
                View view = dialog != null && dialog.findViewById(id) != null ? dialog.findViewById(id) : screen.findViewById(id);
                System.out.println("Tap: " + screen.getResources().getResourceEntryName(view.getId()));
                view.performClick();
                settle();
                // A tap may start a screen, which is read at once so the loop follows it.
                next = shadowOf(screen).getNextStartedActivity();
            }
            if (next == null && taps.isEmpty()) break;
            // No screen was started but taps remain, so the loop goes back to the next tap.
            if (next == null) continue;
            // An intent without a component class cannot be built as an activity here, so it is
            // printed and skipped.
            if (next.getComponent() == null) {
                System.out.println("Sent: " + next);
                continue;
            }
            screen = show(next);
        }
        File png = new File("target/start.png");
        View root = screen.getWindow().getDecorView();
        android.app.Dialog dialog = shownDialog();
        if (dialog != null) {
            // a dialog over the screen: it is what the user sees and what is saved
            root = dialog.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("Dialog: " + texts);
        }
        // createBitmap rejects a width or height of zero, which a view not yet laid out reports,
        // so both are at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as " + png.getAbsolutePath());
    }

    private static Activity show(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, resume and makes the window visible, as a launch would.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        // "(finished)" marks a screen that called finish while it started.
        System.out.println("Screen: " + type.getName() + (activity.isFinishing() ? " (finished)" : ""));
        System.out.println("Texts: " + texts);
        return activity;
    }

    private static android.app.Dialog shownDialog() {
        // getLatestDialog also returns a dialog already dismissed, so only a showing one counts.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Runs the main looper for 3 s of real time, so that the data server's answers arrive and are shown. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of 100 ms give 3 s on the looper's clock and 3 s of real time, in which
        // background threads can deliver.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Hidden and gone views are skipped with their whole subtree; texts are gathered depth
        // first, in child order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
