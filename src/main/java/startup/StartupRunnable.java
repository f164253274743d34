/*
 * Runs AirApplication's start-up work on a separate thread, chosen by kind. Kind 2 loads the
 * offline station collection through getOfflineInstance and logs the count and time taken. Other
 * kinds do nothing.
 */
package startup;

import app.airquality.OfflineStationCollection;
import app.dialog.AppLog;

import com.galrarel.airquality.AirApplication;

/**
 * Station start-up thread of AirApplication.initApp (kind 2): loads the saved station list
 * ("BsvGeoPoints.txt") before a screen asks for it.
 */
public final class StartupRunnable implements Runnable {
    public final AirApplication application;
    public final int kind;

    public StartupRunnable(AirApplication application, int kind) {
        this.application = application;
        this.kind = kind;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        try {
            // Any kind other than 2 returns at once without logging.
            if (kind == 2) {
                OfflineStationCollection stations = OfflineStationCollection.getOfflineInstance(application);
                // Logs -1 as the count when getOfflineInstance returns null, so a missing
                // collection stands apart from an empty one.
                AppLog.trace("AirStations", "init loaded count=" + (stations == null ? -1 : stations.getCount()) + " " + AppLog.durationSince(start));
            }
        } catch (Throwable e) {
            AppLog.traceError("AirStations", "init kind=" + kind, e);
        }
    }
}
