/*
 * Worker whose run hands off to BsvGeoPointUpdateWorker. doWork enqueues a refresh of all
 * stations, stores a timestamped status line, and reports success whether or not that step threw.
 * appendWorkInfo writes the state of work tagged RepeatedInternetLoad into a caller's
 * StringBuilder and reports errors there too.
 */
package com.galrarel.bsvgmap;

import com.google.common.util.concurrent.ListenableFuture;

import app.dialog.BsvStorage;
import app.dialog.AppLog;

import androidx.work.WorkInfo;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;

import androidx.work.WorkManager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.bridge.CallbackHolder;

import com.galrarel.airquality.AirApplication;

import java.util.Date;
import java.util.List;

public class BsvRepeatUpdateWorker extends Worker {
    public static boolean enabled;

    public BsvRepeatUpdateWorker(
            @NonNull Context context,
            @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }


    public static void appendWorkInfo(StringBuilder stb, AirApplication app) {
        try {
            WorkManager workManager = WorkManager.getInstance(app);
            // get() blocks the calling thread until the WorkManager query finishes.
            List<WorkInfo> list = workManager
                    .getWorkInfosByTag("RepeatedInternetLoad")
                    .get();
            // len is -1 for a null list, so the output tells "no list" (size=-1) apart from an
            // empty one (size=0). With n entries, each of the n lines repeats the size.
            int len = list == null ? -1 : list.size();
            if (len > 0) {
                for (WorkInfo w : list) {
                    stb.append("workInfo. list Size=" + len + " workInfo=" + w + "\r\n");
                }
            } else {

                stb.append("workInfo list size=" + len + "\r\n");
            }
        } catch (Throwable e) {
            // Failures go into the buffer as text instead of propagating.
            stb.append("getTrace failed for: BsvRepeatUpdateWorker exception=" + e.getMessage() + "\r\n");
        }
    }


    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        try {
            final long tm = System.currentTimeMillis();
            AppLog.trace(AppLog.identify(this, "BsvRepeatUpdateWorker"), "doWork started");

            // A null key with always=false makes the enqueued worker refresh every station. The
            // boolean result is ignored, and this run does not wait for the refresh.
            BsvGeoPointUpdateWorker.refreshFromInternetAsync(null, "BsvRepeatUpdateWorker", false);

            // The duration recorded here covers only the enqueue step, not the refresh itself.
            BsvStorage.getInstance(getApplicationContext()).putString("BsvRepeatUpdateWorkerStat", "doWork " + new Date().toString() + AppLog.durationSince(tm));

        } catch (Throwable e) {
            AppLog.traceError(AppLog.identify(this, "BsvRepeatUpdateWorker"), "doWork", e);
        }
        return ListenableWorker.Result.success();
    }

    @Override
    public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        // Same pattern as the other workers, with code 9 passed to CallbackHolder.
        return androidx.concurrent.futures.CallbackToFutureAdapter.getFuture(
                new CallbackHolder(9, this));
    }

}
