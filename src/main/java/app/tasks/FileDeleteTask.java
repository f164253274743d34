/*
 * One Runnable class that carries out several unrelated jobs chosen by kind, with first and second
 * cast to whatever that job expects. Jobs 6, 9 and 10 catch and log their own errors, while jobs
 * 5, 7 and 12 let exceptions reach the thread or executor running the task. A kind with no case
 * only logs an error. The task keeps no state of its own between runs.
 */
package app.tasks;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

import app.airquality.AirStation;
import app.dialog.AppLog;

/**
 * Background and main-thread jobs picked by kind: 5 saves a station to its file and 6 deletes
 * that file (first = the station, second = a context), 7 saves the offline station list, 9 is
 * the splash start-up, 12 a work-run timeout, 10 shows a long toast (first = a context,
 * second = the text).
 */
public final class FileDeleteTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public FileDeleteTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            // The save runs on whichever thread executes the task, and the casts throw
            // ClassCastException if first or second has the wrong type.
            case 5: {
                // Saves a station's XML to its cache file (first = the station, second = a context).
                ((AirStation) first).saveToFile((Context) second);
                return;
            }
            case 7: {
                // Saves the offline station list (first = the collection, second = a context).
                ((app.airquality.OfflineStationCollection) first).saveToFile((Context) second);
                return;
            }
            case 6: {
                AirStation station = (AirStation) first;
                Context context = (Context) second;
                try {
                    String name = station.getFileName();
                    // A missing context or an empty file name is logged, and nothing is deleted.
                    if (context == null || TextUtils.isEmpty(name)) {
                        AppLog.traceError(station.getLogTag(), "deleteFile no context or file name", null);
                        return;
                    }
                    // The station's file lives in the cache directory, where AppUtils.saveToFile
                    // writes it.
                    File file = new File(context.getCacheDir(), name);
                    // exists is checked first, so a missing file is logged as deleted=false
                    // without calling delete; a refused delete is logged the same way.
                    boolean deleted = file.exists() && file.delete();
                    AppLog.trace(station.getLogTag(), "deleteFile " + name + " deleted=" + deleted);
                } catch (Throwable e) {
                    AppLog.traceError(station.getLogTag(), "deleteFile", e);
                }
                return;
            }
            case 9: {
                // Splash start-up thread (first = the SplashActivity, second = a main-thread
                // Handler): loads the saved station list for the next screen, then reports back on
                // the main thread.
                com.galrarel.airquality.SplashActivity splash = (com.galrarel.airquality.SplashActivity) first;
                try {
                    // The offline list is loaded only for its side effect and the result is
                    // dropped; after it, SplashTask kind 1 is posted so the splash continues on
                    // the Handler's thread. If loading throws, nothing is posted and the splash
                    // gets no callback from this task.
                    app.airquality.OfflineStationCollection.getOfflineInstance(splash);
                    ((android.os.Handler) second).post(new app.dialog.SplashTask(splash, 1));
                } catch (Throwable e) {
                    AppLog.traceError("SplashActivity", "background start", e);
                }
                return;
            }
            case 12: {
                // Timeout of a scheduled work run (first = the TimedDiskCache timeout scheduler,
                // second = the run's token): the entry is dropped and the launcher stops the run.
                app.dialog.TimedDiskCache limiter = (app.dialog.TimedDiskCache) first;
                app.tokens.WorkToken token = (app.tokens.WorkToken) second;
                // The timeout entry is cancelled first, then directory is cast to LockRegistry and
                // told to stop the run with the same token, so this job needs a TimedDiskCache
                // whose directory is a LockRegistry.
                limiter.cancel(token);
                ((app.locks.LockRegistry) limiter.directory).stopWork(token);
                return;
            }
            case 10: {
                Context context = (Context) first;
                String text = (String) second;
                try {
                    // Toast needs a thread with a Looper; any failure, such as running on a plain
                    // worker thread, is logged together with the text.
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                } catch (Throwable e) {
                    AppLog.traceError("BsvTrace", "toast " + AppLog.truncate(15000, text), e);
                }
                return;
            }
            default:
                AppLog.traceError("FileDeleteTask", "no job for kind " + kind, null);
        }
    }
}
