package com.galrarel.core;

import I0.m_2;

import M4.a_2;

import app.dialog.AdPolicy;
import app.dialog.AppLog;

import Y1.g_2;
import Y1.k_2;
import Y1.q_2;
import Y1.r_2;
import Y1.w_2;

import Z1.v_2;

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

import d7.d_2;

import i2.p_2;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Updates widgets for one station key, or with a null key when none was given. The input keys read
 * below must match those written by updateWidgetsAsync.
 */
public class BsvWidgetProviderWorker extends Worker {

    public String stationKey;
    public String comment;
    public boolean needUpdate = false;

    /**
     * @param context      The application {@link Context}
     * @param workerParams Parameters to setup the internal state of this worker
     */
    public BsvWidgetProviderWorker(
            Context context,
            WorkerParameters workerParams) {
        super(context, workerParams);
        // WidgetID is written by updateWidgetsAsync but never read here. A failed read leaves a
        // null key and needUpdate false.
        try {
            g_2 inputData = workerParams.b;

            stationKey = inputData.c("StationKey");
            comment = inputData.c("Comment");
            needUpdate = inputData.b("NeedUpdate");

        } catch (Throwable e) {
            AppLog.traceError(AppLog.identify(this, "BsvWidgetProviderWorker"), "BsvWidgetProviderWorker", e);
        }
    }

    /**
     * Enqueues this worker. isForeground selects between two builder setups, and only the other
     * path calls builder.g(2L). The log reports isForeground as "expedited". Errors are only
     * logged and nothing is returned.
     */
    public static void updateWidgetsAsync(final int widgetID, final String key, final String comment, final boolean needUpdate, boolean isForeground) {
        try {
            final String tag = "BsvWidgetProviderWorker";
            Context app = AirApplication.instance.getApplicationContext();

            Map<String, Object> map = new LinkedHashMap<>();
            // An empty key is left out, so the worker reads null.
            if (!TextUtils.isEmpty(key)) {
                map.put("StationKey", key);
            }
            // A null comment becomes an empty string, so the stored text starts with " created
            // at:".
            final String comment1 = (comment == null ? "" : comment) + " created at:" + new Date().toString();
            map.put("Comment", comment1);
            map.put("WidgetID", widgetID);
            map.put("NeedUpdate", needUpdate);

            g_2 data = new g_2(map);

            v_2.u(data);

            w_2 mWork = null;

            E1.v_2 builder = new Y1.v_2(BsvWidgetProviderWorker.class);
            ((Set) builder.c).add("BSV_WORK");
            ((Set) builder.c).add("UpdateWidget");
            ((p_2) builder.b).e = data;

            if (isForeground) {
                Np.r(1, "policy");
                ((p_2) builder.b).q = true;
                ((p_2) builder.b).r = 1;
                mWork = (w_2) builder.b();
            } else {
                builder.g(2L);
                mWork = (w_2) builder.b();
            }

            d_2
                    .o(AirApplication.contextOrDefault(app))
                    .f(mWork);
            AppLog.trace(tag, "updateWidgetsAsync start BsvWidgetProviderWorker. key=" + AppLog.truncate(15000, key)
                    + " widgetID=" + widgetID + " expedited=" + isForeground + " needLoadFromInternet="
                    + needUpdate + " comment=" + comment1);

        } catch (Throwable e) {
            AppLog.traceError("BsvWidgetProviderWorker", "updateWidgetsAsync", e);
        }
    }

    /**
     * Needs API 26 or higher because NotificationChannel is used without a version check. The
     * channel is low importance, with no badge or sound and hidden on the lock screen. Creating an
     * existing channel id again is accepted by Android and keeps settings the user changed.
     */
    public static k_2 createForegroundInfo(Context context) {
        final String CHANNEL_ID = "updateWidget";

        Notification notification;
        String channelName = context.getString(R.string.notification_channel_name);
        NotificationChannel chan = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
        chan.setDescription(channelName);
        chan.setShowBadge(false);
        // This call runs only on API 29 and above.
        if (Build.VERSION.SDK_INT >= 29) {
            Q.g_2.i(chan);
        }
        chan.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        chan.setSound(null, null);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(chan);

        String text = context.getString(2131886534);

        m_2 Builder = new m_2(context, CHANNEL_ID);
        Builder.e = m_2.b(text);
        Builder.p.tickerText = m_2.b(text);

        Builder.q = true;
        Builder.p.icon = R.drawable.empty;
        Builder.c(2);

        AdPolicy mAdPolicy = AdPolicy.getInstance(context);
        final Class<?> altClass = mAdPolicy.activityClass;
        // A tap PendingIntent is built only when an activity class is configured. FLAG_IMMUTABLE
        // gives the explicit mutability that newer Android versions require.
        if (altClass != null) {
            Intent adAltIntent = new Intent(context, altClass);
            PendingIntent pendingIntentA = PendingIntent.getActivity(context, 0, adAltIntent, PendingIntent.FLAG_IMMUTABLE);

            Builder.g = pendingIntentA;
        }

        notification = Builder.a();

        k_2 r = new k_2(220022, notification, 0);
        return r;
    }


    @NonNull
    @Override
    public r_2 doWork() {
        // Copies the fields so that both log lines and the update use the same values.
        final String comment = this.comment;
        final boolean needUpdate = this.needUpdate;
        final String stationKey = this.stationKey;
        try {
            AppLog.trace(AppLog.identify(this, "BsvWidgetProviderWorker"), "doWork start StationKey=" + AppLog.truncate(15000, stationKey)
                    + " NeedLoadFromInternet=" + needUpdate + " Comment=" + AppLog.truncate(15000, comment));

            // needUpdate is passed through unchanged. Any exception is logged, and the same result
            // is returned as on success.
            AirApplication.instance.updateWidgets(getApplicationContext(), stationKey, needUpdate);

            AppLog.trace(AppLog.identify(this, "BsvWidgetProviderWorker"), "doWork end StationKey=" + AppLog.truncate(15000, stationKey)
                    + " NeedLoadFromInternet=" + needUpdate + " Comment=" + AppLog.truncate(15000, comment));

            return new q_2();

        } catch (Throwable e) {
            AppLog.traceError(AppLog.identify(this, "BsvWidgetProviderWorker"), "doWork", e);
            return new q_2();
        }
    }

    @NonNull
    @Override
    public a_2 getForegroundInfoAsync() {
        return h.a_2.p(
                new CallbackHolder(17, this));
    }

    @Override
    public void onStopped() {

        // Logs the values read at construction, because no state changes after that.
        AppLog.trace(AppLog.identify(this, "BsvWidgetProviderWorker"), "onStopped StationKey=" + AppLog.truncate(15000, stationKey)
                + " NeedLoadFromInternet=" + needUpdate + " Comment=" + AppLog.truncate(15000, comment));

        super.onStopped();
    }
}
