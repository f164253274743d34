/*
 * Runnable that, for kind 11, calls getInstance of BsvStorage, AirSettings and MapPreferences and
 * DialogNav.getLanguageCode for their loading side effects, dropping the results; any other kind
 * does no work but still logs. The time elapsed since run began is logged on success, and any
 * Throwable is logged rather than thrown, so the thread ends quietly.
 */
package background;

import app.airquality.AirSettings;
import app.dialog.AppLog;
import app.dialog.BsvStorage;
import app.dialog.DialogNav;
import app.map.MapPreferences;

import com.galrarel.airquality.AirApplication;

/**
 * Work started on its own thread by AirApplication. Kind 11 (onCreate) reads the settings stores
 * and the language once, so the first screen finds them loaded.
 */
public final class BackgroundRunnable implements Runnable {
    public final int kind;
    public final AirApplication application;

    public BackgroundRunnable(int kind, AirApplication application) {
        this.kind = kind;
        this.application = application;
    }

    @Override
    public void run() {
        // Taken before the work so the logged duration covers all four loads.
        long start = System.currentTimeMillis();
        try {
            if (kind == 11) {
                BsvStorage.getInstance(application);
                AirSettings.getInstance(application);
                MapPreferences.getInstance(application);
                DialogNav.getLanguageCode();
            }
            AppLog.trace("BsvApplication", "background init kind=" + kind + " " + AppLog.durationSince(start));
        } catch (Throwable e) {
            AppLog.traceError("BsvApplication", "background init kind=" + kind, e);
        }
    }
}
