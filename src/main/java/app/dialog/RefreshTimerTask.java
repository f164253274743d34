/*
 * Forwards each timer tick to the UI: one TimerCallbackRunnable is posted through the Activity in
 * the target's directory field and another through the View in its locks field, each only when
 * that object and the target's cache are non-null. Separate try blocks let one post run even if
 * the other fails.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;

import java.util.TimerTask;

public final class RefreshTimerTask extends TimerTask {
    public final TimedDiskCache target;
    public boolean cancelled = false;

    public RefreshTimerTask(TimedDiskCache timer) {
        super();
        this.target = timer;
    }

    @Override
    public final void run() {
        TimedDiskCache timer = this.target;
        try {
            Activity activity = (Activity) timer.directory;
            if (activity != null && timer.cache != null) {
                activity.runOnUiThread(new TimerCallbackRunnable(this, 0));
            }
        } catch (Throwable e) {
            AppLog.traceError("BsvTimer", "MyTimerTask run", e);
        }
        try {
            View view = (View) timer.locks;
            if (view != null && timer.cache != null) {
                view.post(new TimerCallbackRunnable(this, 1));
            }
        } catch (Throwable e) {
            AppLog.traceError("BsvTimer", "MyTimerTask run", e);
        }
    }
}
