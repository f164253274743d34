/*
 * Static entry point that builds a SearchDialog with a new empty station list, an
 * AirActivityListener bound to the activity and the offline list, then shows it on the activity's
 * support fragment manager under the tag "SearchDialog".
 */
package app.search;

import app.airquality.AirActivityListener;
import app.airquality.OfflineStationCollection;
import app.dialog.AppLog;
import app.dialog.BsvActivity;
import app.dialog.SearchDialog;

/**
 * Opens the station search over an activity. The server results go into a fresh station list, the
 * recent list is the offline one, and a pick is handed to AirActivityListener.onEvent of the
 * activity.
 */
public final class SearchHelper {
    public static void startSearch(BsvActivity activity) {
        // A null activity is logged and ignored; failures while building or showing, such as
        // showing after the activity saved its state, are logged instead of thrown.
        if (activity == null) {
            AppLog.traceError("SearchHelper", "startSearch null activity", null);
            return;
        }
        try {
            SearchDialog dialog = new SearchDialog(new OfflineStationCollection(), new AirActivityListener(activity), OfflineStationCollection.getOfflineInstance(activity));
            dialog.show(activity.getSupportFragmentManager(), "SearchDialog");
        } catch (Throwable e) {
            AppLog.traceError("SearchHelper", "startSearch", e);
        }
    }
}
