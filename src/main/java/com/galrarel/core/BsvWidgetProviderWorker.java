/*
 * Worker that refreshes the app's widgets in the background. updateWidgetsAsync packs a station
 * key, widget id, need-update flag and timestamped comment into input data and enqueues a one-time
 * request for this class. The constructor reads the key, comment and flag back, and doWork passes
 * them to the application's updateWidgets. createForegroundInfo builds a ForegroundInfo with a
 * silent, low-importance channel and an ongoing notification. Errors are logged, and doWork
 * reports success in every case.
 */
package com.galrarel.core;

import androidx.core.app.NotificationCompat;

import com.google.common.util.concurrent.ListenableFuture;

import app.dialog.BsvStorage;
import app.dialog.AppLog;

import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;

import androidx.work.WorkManager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.bridge.CallbackHolder;

import com.galrarel.airquality.AirApplication;
import com.google.android.gms.internal.ads.Np;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.concurrent.TimeUnit;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BsvWidgetProviderWorker extends Worker {

    /**
     * Null when the request was enqueued without a key. doWork passes it to updateWidgets
     * unchanged.
     */
    public String stationKey;
    public String comment;
    /**
     * Defaults to false when the input has no NeedUpdate entry.
     */
    public boolean needUpdate = false;

    /**
     * @param context      The application {@link Context}
     * @param workerParams Parameters to setup the internal state of this worker
     */
    public BsvWidgetProviderWorker(
            Context context,
            WorkerParameters workerParams) {
        super(context, workerParams);
        try {
            Data inputData = workerParams.getInputData();

            stationKey = inputData.getString("StationKey");
            comment = inputData.getString("Comment");
            needUpdate = inputData.getBoolean("NeedUpdate", false);

        } catch (Throwable e) {
            AppLog.traceError(AppLog.identify(this, "BsvWidgetProviderWorker"), "BsvWidgetProviderWorker", e);
        }
    }

    /**
     * Enqueues this worker. isForeground selects between two builder setups, and only the other
     * path delays the start by 2 s. The log reports isForeground as "expedited". Errors are only
     * logged and nothing is returned.
     */
    public static void updateWidgetsAsync(final int widgetID, final String key, final String comment, final boolean needUpdate, boolean isForeground) {
        try {
            final String tag = "BsvWidgetProviderWorker";
            Context app = AirApplication.instance.getApplicationContext();

            Map<String, Object> map = new LinkedHashMap<>();
            // Null or empty keys are left out, so the worker's getString returns null.
            if (!TextUtils.isEmpty(key)) {
                map.put("StationKey", key);
            }
            // A null comment becomes an empty string first, so null yields " created at:<date>"
            // rather than "null created at:<date>".
            final String stampedComment = (comment == null ? "" : comment) + " created at:" + new Date().toString();
            map.put("Comment", stampedComment);
            map.put("WidgetID", widgetID);
            map.put("NeedUpdate", needUpdate);

            Data data = new Data(map);

            // Serializing here means any serialization failure is caught and logged by this
            // method.
            Data.toByteArrayInternal(data);

            OneTimeWorkRequest request = null;

            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(BsvWidgetProviderWorker.class);
            builder.addTag("BSV_WORK");
            builder.addTag("UpdateWidget");
            builder.setInputData(data);

            if (isForeground) {
                // If the app is out of expedited quota, the request runs as ordinary work instead.
                OutOfQuotaPolicy policy = OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST;
                java.util.Objects.requireNonNull(policy, "policy");
                builder.setExpedited(policy);
                request = builder.build();
            } else {
                // WorkManager rejects expedited requests that also set an initial delay, so the
                // two setups must stay separate.
                builder.setInitialDelay(2L, TimeUnit.SECONDS);
                request = builder.build();
            }

            // This is a plain enqueue, not unique work, so each call adds another request.
            WorkManager
                    .getInstance(AirApplication.contextOrDefault(app))
                    .enqueue(request);
            AppLog.trace(tag, "updateWidgetsAsync start BsvWidgetProviderWorker. key=" + AppLog.truncate(15000, key)
                    + " widgetID=" + widgetID + " expedited=" + isForeground + " needLoadFromInternet="
                    + needUpdate + " comment=" + stampedComment);

        } catch (Throwable e) {
            AppLog.traceError("BsvWidgetProviderWorker", "updateWidgetsAsync", e);
        }
    }

    /**
     * Needs API 26 or later, because NotificationChannel is built without a version check.
     * Creating a channel with an existing id does not add a second channel; only the name and
     * description are updated.
     */
    public static ForegroundInfo createForegroundInfo(Context context) {
        final String CHANNEL_ID = "updateWidget";

        Notification notification;
        String channelName = context.getString(R.string.notification_channel_name);
        NotificationChannel chan = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
        chan.setDescription(channelName);
        chan.setShowBadge(false);
        // setAllowBubbles exists only from API 29, hence the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            chan.setAllowBubbles(false);
        }
        // VISIBILITY_SECRET hides the notification on a secure lock screen, and the null sound
        // keeps the channel quiet.
        chan.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        chan.setSound(null, null);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(chan);

        String text = context.getString(2131886534);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setContentTitle(text);
        builder.setTicker(text);

        builder.setSilent(true);
        builder.setSmallIcon(R.drawable.empty);
        builder.setOngoing(true);

        BsvStorage storage = BsvStorage.getInstance(context);
        // Tapping the notification opens the activity class stored in BsvStorage. When none is
        // stored, the notification has no content intent.
        final Class<?> altClass = storage.getStorageClass();
        if (altClass != null) {
            Intent intent = new Intent(context, altClass);
            // An explicit mutability flag is required for PendingIntents from API 31.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            builder.setContentIntent(pendingIntent);
        }

        notification = builder.build();

        // Uses a fixed notification id. The last argument 0 requests no foreground service type.
        return new ForegroundInfo(220022, notification, 0);
    }


    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        final String comment = this.comment;
        final boolean needUpdate = this.needUpdate;
        final String stationKey = this.stationKey;
        try {
            AppLog.trace(AppLog.identify(this, "BsvWidgetProviderWorker"), "doWork start StationKey=" + AppLog.truncate(15000, stationKey)
                    + " NeedLoadFromInternet=" + needUpdate + " Comment=" + AppLog.truncate(15000, comment));

            // The key and flag go straight through, and a null key is passed unchanged.
            AirApplication.instance.updateWidgets(getApplicationContext(), stationKey, needUpdate);

            AppLog.trace(AppLog.identify(this, "BsvWidgetProviderWorker"), "doWork end StationKey=" + AppLog.truncate(15000, stationKey)
                    + " NeedLoadFromInternet=" + needUpdate + " Comment=" + AppLog.truncate(15000, comment));

            return ListenableWorker.Result.success();

        } catch (Throwable e) {
            AppLog.traceError(AppLog.identify(this, "BsvWidgetProviderWorker"), "doWork", e);
            // Success is returned even after an error, so WorkManager does not retry this request.
            return ListenableWorker.Result.success();
        }
    }

    @NonNull
    @Override
    public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        // Same resolver pattern as the other workers, with code 17 passed to CallbackHolder.
        return CallbackToFutureAdapter.getFuture(
                new CallbackHolder(17, this));
    }

    /**
     * WorkManager calls this when the work is cancelled or stopped. It logs the inputs before
     * deferring to super.
     */
    @Override
    public void onStopped() {

        AppLog.trace(AppLog.identify(this, "BsvWidgetProviderWorker"), "onStopped StationKey=" + AppLog.truncate(15000, stationKey)
                + " NeedLoadFromInternet=" + needUpdate + " Comment=" + AppLog.truncate(15000, comment));

        super.onStopped();
    }
}
