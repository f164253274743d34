/*
 * Exercises the station search dialog against the local data server. Typed queries filter the
 * station list, and a pick either opens the station or binds it to a widget. With an empty box the
 * dialog lists the recent stations, whose rows can be pinned, moved and deleted. Tests seed that
 * list by writing BsvGeoPoints.txt to the cache before the dialog opens, then read it back through
 * the offline collection. They simulate a restart by dropping the cached collection and the pinned
 * map. Setup clears every static holder and stopTimer halts the dialog's timer, since both would
 * otherwise carry over into the next test.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.airquality.OfflineStationCollection;
import app.map.GeoPoint;
import com.galrarel.airquality.MapActivity;
import com.galrarel.airquality.R;
import com.galrarel.airquality.TableActivity;
import com.galrarel.bsvairqualitylib.AirQualityActivityConfigWidgetTable;
import dataserver.DataServer;
import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The station search dialog and its recent/pinned list. */
@RunWith(RobolectricTestRunner.class)
public class SearchDialogTest {
    private Application app;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        BsvStorage.instance = null;
        BsvStorage.sharedPreferences = null;
        OfflineStationCollection.offlineInstance = null;
        OfflineStationCollection.onlineInstance = null;
        SearchDialog.instance = null;
        // pinnedMap is static and outlives the collection reset, so it is cleared with it.
        GeoPoint.pinnedMap.clear();
        BsvRequest.requestQueue = null;
        DataServer.start();
    }

    /** An open dialog's timer would run on into the next test. */
    @After
    public void stopTimer() {
        if (SearchDialog.instance != null) {
            SearchDialog.instance.timer.stopTimer();
        }
    }

    /** Idles the main looper (where Volley delivers and the dialog's timer posts) until done, at most 10 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each round idles 50 ms of looper time, then sleeps 50 ms for the network thread; it
        // fails after 10 s of wall time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** The search button of the station screen opens the dialog. */
    private SearchDialog openSearchFromTable() {
        // Opens the station screen on S1, and gives the looper 600 ms before and after the tap so
        // both the screen and the dialog settle.
        Intent intent = new Intent(app, TableActivity.class).putExtra("StationKey", "S1");
        TableActivity table = Robolectric.buildActivity(TableActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        table.findViewById(2131362331).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return SearchDialog.instance;
    }

    /**
     * Only the text is set; the dialog reacts to the change on its own, and the results arrive
     * later, which is why callers wait with await.
     */
    private static void type(SearchDialog dialog, String text) {
        ((EditText) dialog.findView(R.id.filteredQuery)).setText(text);
    }

    /** The first lines of the rows the list shows. */
    private static String shownNames(SearchDialog dialog) {
        // An adapter may not be set yet, in which case the loop yields an empty string.
        RecyclerView.Adapter<?> adapter = dialog.recyclerView.getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Rows are joined with a comma and a space, so two matches read as "River Side, Lower
            // Manhattan".
            names.append(i == 0 ? "" : ", ").append(((TextView) row(dialog, i).findViewById(R.id.item_text1)).getText());
        }
        return names.toString();
    }

    private static View row(SearchDialog dialog, int position) {
        RecyclerView list = dialog.recyclerView;
        // Measuring and laying out at 480 by 800 creates view holders for the visible positions;
        // findViewHolderForAdapterPosition returns null for a position outside that area, and the
        // next call would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the item menu of a row. */
    private static SearchDialogMenu menu(SearchDialog dialog, int position) {
        // The voice button on a row opens the item menu, which is found afterwards by its fragment
        // tag.
        row(dialog, position).findViewById(R.id.item_name_voice).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return (SearchDialogMenu) dialog.getActivity().getSupportFragmentManager()
                .findFragmentByTag("BsvSearchDialogMenu");
    }

    /** Opens the item menu of a row and clicks one of its buttons. */
    private static void menuAction(SearchDialog dialog, int position, int buttonId) {
        menu(dialog, position).findView(buttonId).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /** The recent list as keys in order, pinned ones marked with '*'. */
    private String recentKeys() {
        OfflineStationCollection list = OfflineStationCollection.getOfflineInstance(app);
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // isSelectable marks a pinned entry with a trailing star, for example "S3* S1 S2".
            keys.append(i == 0 ? "" : " ").append(list.getLabel(i)).append(list.isSelectable(i) ? "*" : "");
        }
        return keys.toString();
    }

    /** The list read back from its file, waiting (up to 10 s) for the background save. */
    private String recentKeysAfterRestart(String expected) throws InterruptedException {
        String keys = null;
        // Each round drops the offline instance and the pinned map so recentKeys rebuilds both
        // from the file. The loop ends when the expected string appears or after 100 rounds,
        // returning the last read.
        for (int i = 0; i < 100 && !expected.equals(keys); i++) {
            Thread.sleep(100);
            OfflineStationCollection.offlineInstance = null;
            GeoPoint.pinnedMap.clear();
            keys = recentKeys();
        }
        return keys;
    }

    /** A recent list S1, S2, ... saved by an earlier run. */
    private void writeRecentList(int count) throws Exception {
        StringBuilder text = new StringBuilder("<BsvGeoPoints>\n");
        for (int i = 1; i <= count; i++) {
            // Every entry gets key Si, FullName "Station i" and the same coordinates; a count of 3
            // writes S1, S2 and S3.
            text.append("<l station=\"S").append(i).append("\" FullName=\"Station ").append(i)
                    .append("\" lat=\"55.750\" lon=\"37.610\"/>\n");
        }
        try (FileWriter out = new FileWriter(new File(app.getCacheDir(), "BsvGeoPoints.txt"))) {
            out.write(text.append("</BsvGeoPoints>\n").toString());
        }
    }

    @Test
    public void typedNameListsTheMatchingStationsAndAPickOpensIt() throws Exception {
        SearchDialog dialog = openSearchFromTable();
        type(dialog, "er");
        // Waiting for the exact joined string checks both matches for "er" and their order.
        await(() -> shownNames(dialog).equals("River Side, Lower Manhattan"));
        TableActivity table = (TableActivity) dialog.getActivity();
        row(dialog, 0).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The pick loads that station into the same screen, puts it into the empty recent list and
        // closes the dialog.
        assertEquals("AQ1002", table.station.key);
        assertEquals("River Side", table.station.getName());
        assertEquals("AQ1002", recentKeys());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void recentListPinMoveDeleteAndTheEditsSurviveARestart() throws Exception {
        writeRecentList(3);
        SearchDialog dialog = openSearchFromTable();
        // With no query typed, the adapter shows the three entries written above.
        assertEquals("the empty box shows the recent list", 3, dialog.recyclerView.getAdapter().getItemCount());

        // The select-off icon on the third row pins S3, which moves it in front of the unpinned S1
        // and S2.
        row(dialog, 2).findViewById(R.id.item_name_select_off).performClick();
        assertEquals("a pinned entry goes first", "S3* S1 S2", recentKeys());
        // Row 1 is S1, and move up puts it before S2. The later move to front on row 1, now S2,
        // stops below the pinned S3. The settings-select button then deletes row 1 (S2), leaving
        // two rows.
        menuAction(dialog, 1, R.id.dms_button_move_up);
        assertEquals("S3* S2 S1", recentKeys());
        menuAction(dialog, 1, R.id.dms_button_move_front);
        assertEquals("no move across the pinned block", "S3* S2 S1", recentKeys());
        menuAction(dialog, 1, R.id.dms_button_settings_select);
        assertEquals("S3* S1", recentKeys());
        assertEquals(2, dialog.recyclerView.getAdapter().getItemCount());
        // The same order and pin must come back from the saved file.
        assertEquals("S3* S1", recentKeysAfterRestart("S3* S1"));
    }

    @Test
    public void itemMenuDimsOnlyTheMovesThatCannotBeMade() throws Exception {
        writeRecentList(3);
        SearchDialog dialog = openSearchFromTable();
        // For the last row, move up and move to front stay at alpha 1, while move down and move to
        // end are dimmed to 0.7.
        SearchDialogMenu last = menu(dialog, 2);
        assertEquals(1.0f, last.findView(R.id.dms_button_move_up).getAlpha(), 0);
        assertEquals(1.0f, last.findView(R.id.dms_button_move_front).getAlpha(), 0);
        assertEquals(0.7f, last.findView(R.id.dms_button_move_down).getAlpha(), 0);
        assertEquals(0.7f, last.findView(R.id.dms_button_move_end).getAlpha(), 0);
        // rebuilt by the framework after the list it belonged to is gone, the menu still wires its buttons
        SearchDialogMenu.defaultModel = null;
        SearchDialogMenu rebuilt = new SearchDialogMenu();
        rebuilt.show(dialog.getActivity().getSupportFragmentManager(), "rebuilt");
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // hasOnClickListeners shows that the buttons were wired even though no model was left.
        assertTrue(rebuilt.findView(R.id.dms_button_info).hasOnClickListeners());
    }

    @Test
    public void aPickGoesFirstIntoAFullRecentListAndTheLastEntryDrops() throws Exception {
        // Fifty entries fill the list; the pick must keep the count at 50.
        writeRecentList(50);
        SearchDialog dialog = openSearchFromTable();
        assertEquals(50, dialog.recyclerView.getAdapter().getItemCount());
        type(dialog, "Old");
        await(() -> dialog.recyclerView.getAdapter().getItemCount() == 1);
        assertEquals("Old Town", shownNames(dialog));
        row(dialog, 0).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        String keys = recentKeys();
        assertEquals(50, keys.split(" ").length);
        // AQ1003 goes first and S50 drops off, so S1 follows the pick and S49 ends the list.
        assertTrue(keys, keys.startsWith("AQ1003 S1 ") && keys.endsWith(" S48 S49"));
    }

    @Test
    public void failedSearchFromTheMapShowsTheError() throws Exception {
        writeRecentList(1); // the empty box then shows it and sends no search of its own
        // Both hosts point at a closed port, so every search request fails.
        BsvRequest.defaultHost = BsvRequest.alternateHost = "127.0.0.1:" + closedPort();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, new Intent(app, MapActivity.class)).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The map's settings text opens the same search dialog.
        map.findViewById(R.id.MapSettingText).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        SearchDialog dialog = SearchDialog.instance;
        type(dialog, "er");
        TextView error = (TextView) dialog.findView(R.id.lbBsvEmptyText);
        await(() -> error.getVisibility() == View.VISIBLE);
        // The text is passed as the message so a failure shows it; the loading indicator must be
        // hidden once the error shows.
        assertTrue(error.getText().toString(), error.getText().toString().startsWith("Download error: Network error"));
        assertEquals(View.INVISIBLE, dialog.findView(R.id.loading).getVisibility());
    }

    @Test
    public void aPickFromAWidgetsSettingsBindsTheStationToThatWidget() throws Exception {
        // A configure intent for widget id 7 opens the table widget's settings, whose unit view
        // then opens the search dialog.
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, AirQualityActivityConfigWidgetTable.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        AirQualityActivityConfigWidgetTable config = Robolectric.buildActivity(AirQualityActivityConfigWidgetTable.class, configure).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        config.findViewById(R.id.unit).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        SearchDialog dialog = SearchDialog.instance;
        type(dialog, "Central");
        // Waits on the request's own result, then idles again so the adapter shows it before the
        // row is read.
        await(() -> dialog.request != null && dialog.request.getCount() == 1 && "AQ1001".equals(dialog.request.getLabel(0)));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("Central Park", shownNames(dialog));
        row(dialog, 0).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The pick is stored under WidgetStation_7, named after the widget id in the intent, and
        // the settings screen finishes.
        assertEquals("AQ1001", BsvStorage.getInstance(app).getString("WidgetStation_7", null));
        assertTrue("the widget is placed", config.isFinishing());
    }

    /**
     * Same as in the station data test: a freshly freed port on which connections are refused.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
