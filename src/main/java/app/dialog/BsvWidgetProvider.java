/*
 * Base for home-screen widget providers that each show one air-quality station; subclasses supply
 * a log tag and fill the RemoteViews in updateWidgetViews. The system callbacks onUpdate and
 * onAppWidgetOptionsChanged force a redraw through updateAppWidget, which reads the widget's
 * station key, loads the station, optionally refreshes it and pushes the views. Click intents from
 * setClickPendingIntent carry an action starting with the package name plus ".OnClick", which
 * onReceive uses to show a loading state and schedule an update, or to open the station screen.
 * onDeleted removes a station's stored data once no remaining widget shows it. The
 * AppWidgetManager is cached in a static field shared by all subclasses.
 */
package app.dialog;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.galrarel.airquality.AirApplication;
import com.galrarel.airquality.R;
import com.galrarel.bsvairqualitylib.AirQualityActivityTable;
import com.galrarel.bsvgmap.BsvGeoPointUpdateWorker;
import com.galrarel.core.BsvWidgetProviderWorker;

import app.airquality.AirStation;
import app.airquality.OfflineStationCollection;
import app.map.GeoStationCollection;
import app.tasks.FileDeleteTask;

import java.util.HashSet;

public abstract class BsvWidgetProvider extends AppWidgetProvider {

    /**
     * Builds a per-widget action string. Example: package "p", id 42 and widget "refresh" give
     * "p.OnClick.42.refresh", while id 0 and an empty widget give just "p.OnClick". Distinct
     * actions keep PendingIntents for different widgets and buttons from matching each other,
     * because Intent matching ignores extras.
     */
    public static String getActionName(Context context, String strWidget, int appWidgetId) {
        String result = DialogNav.getAppPackageName(context) + ".OnClick";
        if (appWidgetId != 0) {
            result += "." + appWidgetId;
        }
        if (!TextUtils.isEmpty(strWidget)) {
            result += "." + strWidget;
        }
        return result;
    }

    public static AppWidgetManager appWidgetManager = null;

    /**
     * Fetched once and then reused for any context. A null context before the first fetch returns
     * null.
     */
    public static AppWidgetManager getAppWidgetManager(Context context) {
        if ((appWidgetManager == null) && (context != null)) {
            appWidgetManager = AppWidgetManager.getInstance(context);
        }
        return appWidgetManager;
    }

    public abstract String getTag();

    /**
     * The tag followed by the string built from this provider's current widget ids.
     */
    public final String getProviderKey(AirApplication context) {
        return getTag() + AppLog.intArrayToString(getTag(), getWidgetIds(context, null));
    }

    /**
     * Implemented by subclasses to fill views for the station. Returning true makes
     * updateAppWidget replace the whole widget layout; false merges the views in with a partial
     * update.
     */
    public abstract boolean updateWidgetViews(RemoteViews views, AirStation station, Context context, int appWidgetId, AppWidgetManager appWidgetManager, String strInfo);

    /**
     * Built on first use from the concrete subclass, so getWidgetIds lists only widgets bound to
     * that subclass.
     */
    public ComponentName componentName;

    /** Technical-report line (AirApplication.appendReport): the provider tag and its widget ids. */
    public final String getReport(Context context) {
        return getTag() + " widgetIds=" + java.util.Arrays.toString(getWidgetIds(context, getAppWidgetManager(context)));
    }

    /**
     * Returns null, not an empty array, when the context or manager is missing. A null manager
     * argument falls back to the cached one.
     */
    public final int[] getWidgetIds(Context context, AppWidgetManager appWidgetManager) {
        if (context == null) {
            AppLog.traceError(getTag(), "getWidgets wrong context", null);
            return null;
        }
        if (appWidgetManager == null) {
            appWidgetManager = getAppWidgetManager(context);
        }
        if (appWidgetManager == null) {
            AppLog.traceError("BsvWidgetProvider", "getWidgets wrong appWidgetManager", null);
            return null;
        }
        if (componentName == null) {
            componentName = new ComponentName(context, this.getClass());
        }
        return appWidgetManager.getAppWidgetIds(componentName);
    }

    /**
     * Collects the distinct non-empty station keys shown by this provider's widgets. Returns null,
     * never an empty set, when there are no widgets or none has a key.
     */
    public final HashSet getWidgetKeys(AirApplication context, AppWidgetManager appWidgetManager) {
        if (appWidgetManager == null) {
            appWidgetManager = getAppWidgetManager(context);
        }
        if (appWidgetManager == null) {
            AppLog.traceError("BsvWidgetProvider", "getWidgetsKeys wrong appWidgetManager", null);
            return null;
        }
        int[] widgets = getWidgetIds(context, appWidgetManager);
        if ((widgets == null) || (widgets.length <= 0)) return null;

        HashSet result = new HashSet();
        for (int i = 0; i <  widgets.length; i++) {
            int widget = widgets[i];
            String key = OfflineStationCollection.getOnlineInstance().getWidgetStationKey(context, widget);
            if (!TextUtils.isEmpty(key)) result.add(key);
        }

        if (result.isEmpty()) return null;
        return result;
    }

    /**
     * Refreshes one widget. A non-empty strStationKeyNeedRefresh acts as a filter: the widget is
     * skipped unless its station key equals it. needLoadFromInternt refreshes the station first,
     * asynchronously when bForse is set and synchronously otherwise. An id of 0, a null context or
     * no manager makes it log and return.
     */
    public final void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String strStationKeyNeedRefresh, boolean needLoadFromInternt, boolean bForse) {
        try {
            long lNow = System.currentTimeMillis();
            if (appWidgetManager == null) appWidgetManager = getAppWidgetManager(context);
            if ((appWidgetManager == null) || (context == null) || (appWidgetId == 0)) {
                AppLog.traceError(getTag(), "updateAppWidgetSync wrong params appWidgetId=" + appWidgetId + " appWidgetManager=" + ((appWidgetManager == null) ? "null" : "not null") + " needLoadFromInternt=" + needLoadFromInternt + " context=" + ((context == null) ? "null " : "not null"), null);
                return;
            }
            String strStationKey = OfflineStationCollection.getOnlineInstance().getWidgetStationKey(context, appWidgetId);
            // The filter is first checked against the key stored for this widget, before any
            // station is loaded.
            if (!TextUtils.isEmpty(strStationKeyNeedRefresh) && !DialogNav.equalsOrBothEmpty(strStationKeyNeedRefresh, strStationKey)) {
                AppLog.trace(getTag(), "updateAppWidget skip filtered strStationKey=" + AppLog.truncate(15000, strStationKey));
                // stationKey not match
                return;
            }
            GeoStationCollection airStationOffline = OfflineStationCollection.getOfflineInstance(context);
            AirStation station = (AirStation) airStationOffline.getStationForWidget(appWidgetId, context, strStationKey, true);
            if (station != null) {
                station.refreshing = true;
            }
            if (station == null) {
                AppLog.traceError(getTag(), "updateAppWidgetSync failed: station is null. key=" + AppLog.truncate(15000, strStationKey), null);
                return;
            }
            // Stamps the station with this call's start time. A later update of the same station
            // object overwrites the stamp, and the checks below then let that newer call draw
            // instead of this one.
            station.saveTimestamp = lNow;
            station.loadIfNotLoaded(context);
            // Repeats the filter against the key of the station actually returned and loaded,
            // which is what gets drawn.
            if (!TextUtils.isEmpty(strStationKeyNeedRefresh) && !DialogNav.equalsOrBothEmpty(strStationKeyNeedRefresh, station.key)) {
                // stationKey not match
                AppLog.trace(getTag(), "updateAppWidget skip filtered " + station);
                return;
            }
            boolean bExternal = false;
            // No refresh is attempted when the widget has no stored key, even if
            // needLoadFromInternt is set.
            if (needLoadFromInternt && !TextUtils.isEmpty(strStationKey)) {
                if (bForse)
                    bExternal = BsvGeoPointUpdateWorker.refreshFromInternetAsync(station.key, "loadForWidgetFromInternet", true);
                else
                    bExternal = AirApplication.instance.refreshStationSync(context, station.key, true, true);
            }
            // a started refresh or a forced update skips the check for a newer update
            if (bForse) bExternal = true;

            // Example: this call stamps 1000, and a second call stamps 1005 while this one is
            // loading. Since 1000 != 1005, this call returns and only the second pushes views.
            if (!bExternal && (lNow != station.saveTimestamp)) {
                AppLog.trace(getTag(), "updateAppWidgetSync stopped:detected other update " + station);
                return;
            }

            String strPackage = context.getPackageName();
            RemoteViews views = new RemoteViews(strPackage, R.layout.airwidget);

            String s = " from updateAppWidget " + appWidgetId + " needLoadFromInternt=" + needLoadFromInternt + " ";
            if (!TextUtils.isEmpty(strStationKeyNeedRefresh)) {
                s += "stationKeyFilter=" + strStationKeyNeedRefresh + " ";
            }

            if (!bExternal && (lNow != station.saveTimestamp)) {
                AppLog.trace(getTag(), "updateAppWidgetSync stopped:detected other update " + station);
                return;
            }

            boolean bNeedUpdate = updateWidgetViews(views, station, context, appWidgetId, appWidgetManager, s);

            // Checked again after updateWidgetViews, so views built here never overwrite those of
            // an update that started meanwhile.
            if (!bExternal && (lNow != station.saveTimestamp)) {
                AppLog.trace(getTag(), "updateAppWidgetSync stopped:detected other update " + station);
                return;
            }
            // A full update replaces the widget's whole RemoteViews; a partial update only applies
            // these actions on top of what the widget already shows.
            if (bNeedUpdate) {
                appWidgetManager.updateAppWidget(appWidgetId, views);
            } else {
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
            }
        } catch (Throwable ex) {
            AppLog.traceError(getTag(), "updateAppWidget", ex);
        }
    }

    /**
     * Attaches a click action to the view actionId. With sendBroad, aclass is targeted as a
     * broadcast receiver with request code appWidgetId, and "UpdateWidget" marks the intent for
     * onReceive. Otherwise aclass is started as an activity with request code 0, and only the
     * per-widget action keeps these intents apart. FLAG_UPDATE_CURRENT replaces the extras of a
     * matching existing PendingIntent.
     */
    public final void setClickPendingIntent(int actionId, String action, Context context, RemoteViews views, int appWidgetId, String strKey, Class aclass, boolean bAutoUpdate, boolean bRemoveAds, boolean sendBroad) {
        if ((context == null) || (aclass == null))
            return;
        try {
            Intent intent = new Intent(context, aclass);
            intent.setAction(getActionName(context, action, appWidgetId));
            if (!TextUtils.isEmpty(strKey))
                intent.putExtra("StationKey", strKey);
            // The id is always attached; onReceive reads it with a default of 0, which it treats
            // as no widget.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            if (sendBroad) {
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                intent.putExtra("UpdateWidget", "Yes");
            }
            if (bAutoUpdate)
                intent.putExtra("WidgetEditID", appWidgetId);
            if (bRemoveAds)
                intent.putExtra("WidgetRemoveAds", "remove ads");
            PendingIntent pendingIntent;
            if (sendBroad) {
                pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }
            views.setOnClickPendingIntent(actionId, pendingIntent);
        } catch (Throwable ex) {
            AppLog.traceError(getTag(), "setOnClickPendingIntent widget=" + appWidgetId + " action=" + AppLog.truncate(15000, action) + " sKey=" + AppLog.truncate(15000, strKey), null);
        }
    }


    /**
     * Runs the non-forced updateAppWidget for each widget of this provider in turn, on the calling
     * thread. strStationKey limits it to widgets showing that station; null or empty updates all
     * of them.
     */
    public final void updateAppWidgets(Context context, String strStationKey, boolean needLoadFromInternt) {
        if (context == null) {
            AppLog.traceError(getTag(), "updateAppWidgetsSync wrong context", null);
            return;
        }
        AppWidgetManager appWidgetManager = getAppWidgetManager(context);
        if (appWidgetManager == null) {
            AppLog.traceError(getTag(), "updateAppWidgetsSync wrong appWidgetManager", null);
            return;
        }
        int[] appWidgetIds = getWidgetIds(context, appWidgetManager);
        if (appWidgetIds == null) {
            AppLog.traceError(getTag(), "updateAppWidgetsSync widgets == null. stationCode=" + ((strStationKey == null) ? "null" : strStationKey), null);
            return;
        }
        AppLog.trace(getTag(), "updateAppWidgetsSync. stationCode=" + AppLog.truncate(15000, strStationKey) + " needLoadFromInternt=" + needLoadFromInternt + AppLog.intArrayToString(" widgets", appWidgetIds));
        int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            updateAppWidget(context, appWidgetManager, appWidgetId, strStationKey, needLoadFromInternt, false);
        }
    }

    /**
     * A partial update that shows the progress bar and hides the main layout, leaving every other
     * view of the widget as it was.
     */
    public final void showLoading(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        try {
            if (appWidgetManager == null)
                appWidgetManager = getAppWidgetManager(context);
            if ((appWidgetManager == null) || (context == null) || (appWidgetId == 0)) {
                AppLog.traceError(getTag(), "updateAppWidgetSetLoading wrong params appWidgetId=" + appWidgetId + " appWidgetManager=" + ((appWidgetManager == null) ? "null" : "not null") + " context=" + ((context == null) ? "null " : "not null"), null);
                return;
            }

            String strPackage = context.getPackageName();

            RemoteViews views = new RemoteViews(strPackage, R.layout.airwidget);
            try {
                views.setViewVisibility(R.id.progressBar, View.VISIBLE);
                views.setViewVisibility(R.id.widget_layout_main, View.GONE);
            } catch (Throwable ex) {
                AppLog.traceError("AirWidgetProvider", "refreshLoadingPartially ", ex);
                AppLog.traceError(getTag(), "updateAppWidget refreshLoadingPartially failed", null);
                return;
            }
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
        } catch (Throwable ex) {
            AppLog.traceError(getTag(), "updateAppWidget", ex);
        }
    }

    /**
     * Forces a redraw of every requested widget from stored data, with no internet refresh and no
     * key filter; bForse also bypasses the newer-update check.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        String strIds;
        if (appWidgetIds == null) {
            strIds = "null";
        } else if (appWidgetIds.length == 0) {
            strIds = "empty";
        } else {
            strIds = "listSize=" + appWidgetIds.length + ": ";
            for (int appWidgetId : appWidgetIds) {
                strIds = strIds + appWidgetId + "; ";
            }
        }
        AppLog.trace(getTag(), "onUpdate appWidgetIds=" + strIds);

        // A null id array is only logged.
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                updateAppWidget(context, appWidgetManager, appWidgetId, null, false, true);
            }
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * For each deleted widget, deletes the station's stored file on a new thread unless another
     * widget of this provider still shows the same key. All ids deleted in this call are excluded
     * from that search, so removing two widgets of one station together still deletes the file.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppLog.trace(getTag(), "onDeleted ");
        for (int appWidgetId : appWidgetIds) {
            AppLog.trace(getTag(), "onDeleted " + appWidgetId);
            GeoStationCollection airStationOffline = OfflineStationCollection.getOfflineInstance(context);
            AirStation station = (AirStation) airStationOffline.getStationForWidget(appWidgetId, context, null, false);
            if (station != null) {
                station.refreshing = true;
            }
            if (station != null) {
                String key = station.key;
                boolean bDelete = true;
                // An exception here leaves bDelete true, so the file is deleted.
                try {
                    if (!TextUtils.isEmpty(key)) {
                        int widget = getWidgetByStationCode(key, context, appWidgetIds);
                        bDelete = widget == 0;
                    } else bDelete = true;
                } catch (Throwable ex) {
                    AppLog.traceError(getTag(), "getWidgetByStationCode", ex);
                }
                if (bDelete) {
                    // A null context or empty key is only logged; the delete task is still
                    // started.
                    if ((context == null) || (TextUtils.isEmpty(station.key)))
                        AppLog.traceError(station.getLogTag(), "deleteFileAsync false " + station.toString(), null);
                    // modified is cleared before the delete task is started.
                    station.modified = false;
                    FileDeleteTask work = new FileDeleteTask(6, station, context);
                    new Thread(work).start();
                }
            }
        }
    }

    // first widget showing this station that is not among the excluded ones, 0 if none
    private int getWidgetByStationCode(String key, Context context, int[] excludedWidgetIds) {

        try {
            if (TextUtils.isEmpty(key)) {
                return 0;
            }
            if (context == null) {
                AppLog.traceError(getTag(), "getWidgetByStationCode wrong params", null);
                return 0;
            }
            AppWidgetManager appWidgetManager = getAppWidgetManager(context);
            if (appWidgetManager == null) {
                AppLog.traceError(getTag(), "getWidgetByStationCode wrong appWidgetManager", null);
                return 0;
            }
            int[] appWidgetIds = getWidgetIds(context, appWidgetManager);
            if (appWidgetIds != null) {
                for (int i : appWidgetIds) {
                    String strStationKey = OfflineStationCollection.getOnlineInstance().getWidgetStationKey(context, i);
                    // Keys must match exactly. Example: widgets 5 and 7 both show "A". Deleting
                    // {5} returns 7, so the file is kept; deleting {5, 7} returns 0.
                    if (!TextUtils.isEmpty(strStationKey) && (strStationKey.compareTo(key) == 0)) {
                        boolean excluded = false;
                        for (int excludedId : excludedWidgetIds) {
                            if (excludedId == i) {
                                excluded = true;
                                break;
                            }
                        }
                        if (!excluded) {
                            return i;
                        }
                    }
                }
            }

        } catch (Throwable ex) {
            AppLog.traceError(getTag(), "getWidgetByStationCode", ex);
        }
        return 0;
    }

    /**
     * Size or option changes trigger a forced redraw from stored data, with no internet refresh.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        AppLog.trace(getTag(), "onAppWidgetOptionsChanged appWidgetId=" + appWidgetId);
        updateAppWidget(context, appWidgetManager, appWidgetId, null, false, true);
    }


    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        AppLog.trace(getTag(), "onEnabled ");
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        AppLog.trace(getTag(), "onDisabled ");
    }

    /**
     * super.onReceive first dispatches the standard widget broadcasts to onUpdate, onDeleted and
     * the other callbacks. Only actions starting with this app's click prefix are handled
     * afterwards.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent != null) {
            try {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action) && action.startsWith(getActionName(context, null, 0))) {
                    String strWidgetKey = intent.getStringExtra("StationKey");
                    int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                    boolean isUpdate = !TextUtils.isEmpty(intent.getStringExtra("UpdateWidget"));
                    AppLog.trace(getTag(), "onReceive " + action + " strWidgetKey=" + ((strWidgetKey == null) ? "null" : strWidgetKey) + " widgetID=" + appWidgetId + " isUpdate=" + isUpdate);
                    // Update clicks made with sendBroad show the loading state and hand the
                    // refresh to BsvWidgetProviderWorker. Other clicks open the station table for
                    // the clicked key, which may be null.
                    if ((appWidgetId != 0) && isUpdate) {
                        AppWidgetManager appWidgetManager = getAppWidgetManager(context);
                        showLoading(context, appWidgetManager, appWidgetId);
                        String key = OfflineStationCollection.getOnlineInstance().getWidgetStationKey(context, appWidgetId);
                        BsvWidgetProviderWorker.updateWidgetsAsync(appWidgetId, key, "BsvWidgetProvider.onReceive intent isUpdate=" + isUpdate, true, true);
                    } else {
                        AirQualityActivityTable.startForStation(context, strWidgetKey, BsvActivity.newTaskFlags);
                    }
                }
            } catch (Throwable ex) {
                AppLog.traceError(getTag(), "onReceive", null);
            }
        }
    }
}
