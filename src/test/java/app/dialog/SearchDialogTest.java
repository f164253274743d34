package app.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.airquality.OfflineStationCollection;
import app.map.GeoPoint;
import com.galrarel.airquality.R;
import com.galrarel.airquality.TableActivity;
import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J8: the station search dialog and its recent/pinned list. */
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
        GeoPoint.pinnedMap.clear();
    }

    /** The search button of the station screen opens the dialog. */
    private SearchDialog openSearchFromTable() {
        Intent intent = new Intent(app, TableActivity.class).putExtra("StationKey", "S1");
        TableActivity table = Robolectric.buildActivity(TableActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        table.findViewById(2131362331).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return SearchDialog.instance;
    }

    private static View row(SearchDialog dialog, int position) {
        RecyclerView list = dialog.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the item menu of a row and clicks one of its buttons. */
    private static void menuAction(SearchDialog dialog, int position, int buttonId) {
        row(dialog, position).findViewById(R.id.item_name_voice).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        SearchDialogMenu menu = (SearchDialogMenu) dialog.getActivity().getSupportFragmentManager()
                .findFragmentByTag("BsvSearchDialogMenu");
        menu.findView(buttonId).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /** The recent list as keys in order, pinned ones marked with '*'. */
    private String recentKeys() {
        OfflineStationCollection list = OfflineStationCollection.getOfflineInstance(app);
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            keys.append(i == 0 ? "" : " ").append(list.getLabel(i)).append(list.isSelectable(i) ? "*" : "");
        }
        return keys.toString();
    }

    /** The list read back from its file, waiting (up to 10 s) for the background save. */
    private String recentKeysAfterRestart(String expected) throws InterruptedException {
        String keys = null;
        for (int i = 0; i < 100 && !expected.equals(keys); i++) {
            Thread.sleep(100);
            OfflineStationCollection.offlineInstance = null;
            GeoPoint.pinnedMap.clear();
            keys = recentKeys();
        }
        return keys;
    }

    private void writeRecentList(String... names) throws Exception {
        StringBuilder text = new StringBuilder("<BsvGeoPoints>\n");
        for (int i = 0; i < names.length; i++) {
            text.append("<l station=\"S").append(i + 1).append("\" FullName=\"").append(names[i])
                    .append("\" lat=\"55.750\" lon=\"37.610\"/>\n");
        }
        try (FileWriter out = new FileWriter(new File(app.getCacheDir(), "BsvGeoPoints.txt"))) {
            out.write(text.append("</BsvGeoPoints>\n").toString());
        }
    }

    @Test
    public void recentListPinMoveDeleteAndTheEditsSurviveARestart() throws Exception {
        writeRecentList("One", "Two", "Three");
        SearchDialog dialog = openSearchFromTable();
        assertEquals("the empty box shows the recent list", 3, dialog.recyclerView.getAdapter().getItemCount());

        row(dialog, 2).findViewById(R.id.item_name_select_off).performClick();
        assertEquals("a pinned entry goes first", "S3* S1 S2", recentKeys());
        menuAction(dialog, 1, R.id.dms_button_move_up);
        assertEquals("S3* S2 S1", recentKeys());
        menuAction(dialog, 1, R.id.dms_button_move_front);
        assertEquals("no move across the pinned block", "S3* S2 S1", recentKeys());
        menuAction(dialog, 1, R.id.dms_button_settings_select);
        assertEquals("S3* S1", recentKeys());
        assertEquals(2, dialog.recyclerView.getAdapter().getItemCount());
        assertEquals("S3* S1", recentKeysAfterRestart("S3* S1"));
    }
}
