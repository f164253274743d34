/*
 * Background worker that refreshes air data for one station or for every station, then updates the
 * widgets. refreshFromInternetAsync packs a station key, two flags and a timestamped comment into
 * input data and enqueues a one-time request for this class. The constructor reads the same keys
 * back into fields, and doWork copies them to locals before calling into the application instance.
 * A missing or empty key selects the refresh-all path. Errors are logged, and doWork reports
 * success in every case.
 */
package com.galrarel.bsvgmap;

import com.google.common.util.concurrent.ListenableFuture;

import app.bridge.CallbackHolder;

import app.dialog.BsvStorage;
import app.dialog.AppLog;

import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;

import androidx.work.OutOfQuotaPolicy;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.galrarel.airquality.AirApplication;
import com.google.android.gms.internal.ads.Np;

import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BsvGeoPointUpdateWorker extends Worker {
    /**
     * Null when the request was enqueued without a key, which doWork treats as refresh-all.
     */
    public String stationKey;
    public String comment;
    public boolean saveToFile = false;
    public boolean always = false;

    public BsvGeoPointUpdateWorker(
            @NonNull Context context,
            @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        try {
            Data inputData = workerParams.getInputData();

            stationKey = inputData.getString("StationKey");
            comment = inputData.getString("Comment");
            // Both flags default to false when the input data has no entry for them.
            saveToFile = inputData.getBoolean("SaveToFile", false);
            always = inputData.getBoolean("Always", false);

        } catch (Throwable e) {
            AppLog.traceError(AppLog.identify(this, "BsvGeoPointUpdateWorker"), "BsvStationUpdateWorker", e);
        }
    }

    /**
     * Returns true once the request is enqueued and false if any step throws. The result says
     * nothing about whether the work later succeeds. SaveToFile is always put as true, whatever
     * the caller passes.
     */
    public static boolean refreshFromInternetAsync(final String key, final String comment, final boolean always) {
        try {
            final String tag = "BsvGeoPointUpdateWorker";
            AppLog.trace(tag, "refreshFromInternetASync will start " + AppLog.truncate(15000, key)
                    + " isAlways=" + always + " saveToFile=true comment=" + AppLog.truncate(15000, comment));

            Context context = AirApplication.instance.getApplicationContext();

            Map<String, Object> map = new LinkedHashMap<>();
            // For example, a comment "X" becomes "X created at:<current date>". A null comment
            // turns into the text "null" through string concatenation.
            final String stampedComment = (comment + " created at:" + new Date().toString());
            // An empty key is left out of the map, so getString in the constructor returns null
            // and doWork refreshes all stations.
            if (!TextUtils.isEmpty(key)) {
                map.put("StationKey", key);
            }
            map.put("Always", always);
            map.put("SaveToFile", true);
            map.put("Comment", stampedComment);
            Data data = new Data(map);

            // Serializing here makes any serialization failure happen inside this try block, so it
            // is logged and false is returned.
            Data.toByteArrayInternal(data);

            final String workName = "StationInternetLoad" ;

            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(BsvGeoPointUpdateWorker.class);
            builder.addTag("BSV_WORK");
            // The second tag sits next to the shared BSV_WORK tag, so this work can be queried or
            // cancelled by either tag.
            builder.addTag(workName);
            builder.setInputData(data);
            // Requests expedited execution. If the app is out of expedited quota, the request runs
            // as ordinary work instead.
            OutOfQuotaPolicy policy = OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST;
            java.util.Objects.requireNonNull(policy, "policy");
            builder.setExpedited(policy);

            OneTimeWorkRequest request = builder.build();

            // This is a plain enqueue, not unique work, so several calls in a row can queue
            // several refreshes.
            WorkManager
                    .getInstance(AirApplication.contextOrDefault(context))
                    .enqueue(request);
            AppLog.trace(tag, "refreshFromInternetASync start BsvGeoPointUpdateWorker. . ");
            return true;

        } catch (Throwable e) {
            AppLog.traceError("BsvGeoPointUpdateWorker", "run refreshFromInternetASync", e);
        }
        return false;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        final String comment = this.comment;
        final boolean saveToFile = this.saveToFile;
        final boolean always = this.always;
        final String stationKey = this.stationKey;
        try {
            final long tm0 = System.currentTimeMillis();
            AppLog.trace(AppLog.identify(this, "BsvGeoPointUpdateWorker"), "doWork update from internet started. StationKey=" + AppLog.truncate(15000, stationKey) + " Always=" + always
                    + " SaveToFile=" + saveToFile + " comment=" + AppLog.truncate(15000, comment));

            // TextUtils.isEmpty treats null and "" alike, so both choose the refresh-all branch.
            final boolean all = TextUtils.isEmpty(stationKey);

            if (all) {
                AirApplication.instance.refreshAllSync();
            } else {
                AirApplication.instance.refreshStationSync(getApplicationContext(), stationKey, always, saveToFile);
            }
            // Widgets are updated after either branch. stationKey may be null here, and false is
            // passed as the last argument.
            AirApplication.instance.updateWidgets(getApplicationContext(), stationKey, false);
            if (all) {
                // Only the refresh-all path writes a status line. It holds the current date, the
                // time elapsed since tm0, zero counters and the epoch date.
                BsvStorage.getInstance(getApplicationContext()).putString("BsvGeoPointUpdateWorkerStat", "doWork " + new Date().toString() + AppLog.durationSince(tm0)
                        + " " + "BsvRequestBinary RequestsOK=0 RequestsFailed=0 mRequestsDate=" + new Date(0L).toString() + " error=null");
            }

            AppLog.trace(AppLog.identify(this, "BsvGeoPointUpdateWorker"), "doWork update from internet ended. StationKey=" + AppLog.truncate(15000, stationKey)
                    + " Always=" + always + " SaveToFile=" + saveToFile + AppLog.durationSince(tm0) + " comment=" + AppLog.truncate(15000, comment));
            return ListenableWorker.Result.success();

        } catch (Throwable e) {
            AppLog.traceError(AppLog.identify(this, "BsvGeoPointUpdateWorker"), "doWork", e);
            // Success is returned even after an error, so WorkManager does not retry this request.
            return ListenableWorker.Result.success();
        }
    }

    /**
     * WorkManager may request this while running the work as expedited. A CallbackHolder built
     * with code 8 and this worker is the resolver handed to CallbackToFutureAdapter.
     */
    @Override
    public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        return androidx.concurrent.futures.CallbackToFutureAdapter.getFuture(
                new CallbackHolder(8, this));
    }


}
