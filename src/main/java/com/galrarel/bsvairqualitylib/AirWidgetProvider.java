/*
 * Renders air-quality home-screen widgets into RemoteViews. updateWidgetViews reads per-widget
 * settings stored under keys combined with the widget id, loads the station from file when needed,
 * and sizes the layout from the AppWidgetManager options. For list widgets (type 0) it binds a
 * remote adapter service; for the other types it draws a bitmap with an AirViewBase cached per
 * widget id. It then wires click intents, pushes the update, and saves the station if it changed.
 * Each provider class keeps its own lazily created singleton, and collectNames merges the widget
 * keys from all four of them.
 */
package com.galrarel.bsvairqualitylib;

import app.airquality.AirSettings;
import app.airquality.AirStation;

import app.map.GeoPoint;

import app.dialog.BsvStorage;
import app.dialog.AppLog;
import app.dialog.AppUtils;
import app.dialog.DialogNav;
import app.dialog.BsvWidgetProvider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.galrarel.airquality.AirApplication;

import java.util.HashMap;
import java.util.HashSet;

public class AirWidgetProvider extends BsvWidgetProvider {

    /**
     * Lazily creates the base-class singleton. It is synchronized so concurrent first calls cannot
     * create two instances. Subclasses use their own getters and fields, so this always returns a
     * plain AirWidgetProvider.
     */
    public static synchronized AirWidgetProvider getInstance() {
        if (instance == null) {
            instance = new AirWidgetProvider();
        }
        return instance;
    }

    /**
     * Stays null until getInstance is first called.
     */
    public static AirWidgetProvider instance;

    public static final int[] WIDGET_TYPE_NAME_IDS = {2131886175, 2131886097, 2131886093, 2131886115};

    /**
     * Caches one drawing view per app widget id. Because the map is static in the base class,
     * every provider subclass shares it. An entry is replaced when the stored widget type no
     * longer matches the cached view's class.
     */
    public static final HashMap<Integer, AirViewBase> widgetViews = new HashMap<>();

    /**
     * Unions the widget keys of the four provider singletons. The first non-null set becomes the
     * accumulator and later non-null sets are added to it, so duplicates collapse. Null is
     * returned only when all four are null. Example: sets null, {a}, {a,b}, null give ["a","b"] in
     * hash order.
     */
    public static String[] collectNames(AirApplication context) {
        HashSet<String> set1 = AirWidgetProvider.getInstance().getWidgetKeys(context, getAppWidgetManager(context));
        HashSet<String> set2 = AirWidgetProviderGraph.getGraphInstance().getWidgetKeys(context, getAppWidgetManager(context));
        HashSet<String> set3 = AirWidgetProviderIndicator.getIndicatorInstance().getWidgetKeys(context, getAppWidgetManager(context));
        HashSet<String> set4 = AirWidgetProviderCircle.getCircleInstance().getWidgetKeys(context, getAppWidgetManager(context));
        if (set1 != null || set2 != null || set3 != null || set4 != null) {
            if (set1 == null) {
                set1 = set2;
            } else if (set2 != null) {
                set1.addAll(set2);
            }
            if (set1 == null) {
                set1 = set3;
            } else if (set3 != null) {
                set1.addAll(set3);
            }
            if (set1 == null) {
                set1 = set4;
            } else if (set4 != null) {
                set1.addAll(set4);
            }
            if (set1 != null) {
                return set1.stream().toArray(String[]::new);
            }
        }
        return null;
    }

    @Override
    public String getTag() {
        return "AirWidgetProvider";
    }

    @Override
    public final boolean updateWidgetViews(RemoteViews rv, AirStation station, Context context, int id, AppWidgetManager appWidgetManager, String strReason) {
        try {
            boolean bIsNightMode;
            if (context == null) {
                AppLog.traceError("AirWidgetProvider", "refresh context == null appWidgetId=" + id + " strReason=" + strReason, null);
                return false;
            }
            // Marks the station as refreshing before any work; nothing in this method clears the
            // flag.
            station.refreshing = true;
            bIsNightMode = AppUtils.isNightMode(context);
            boolean isLoaded = station.isLoaded();
            boolean isTemporary = station.isTemporary();
            boolean showHeader = true;
            // The header setting is read only for an already loaded station. If the station loads
            // from file below, showHeader keeps its default of true for this pass.
            if (isLoaded) {
                BsvStorage storage = AirSettings.getInstance(context);
                showHeader = storage.getBoolean(BsvStorage.appendId(id, "Header"), true);
            }
            BsvStorage storage = AirSettings.getInstance(context);
            boolean showSettings = storage.getBoolean(BsvStorage.appendId(id, "SettingsButton"), true);
            storage = AirSettings.getInstance(context);
            boolean showUpdate = storage.getBoolean(BsvStorage.appendId(id, "RefreshButton"), true);
            // Reloading refreshes isLoaded and isTemporary, so the status text and the loaded
            // branch below reflect what the file contained.
            if (!isLoaded) {
                AppLog.trace(getTag(), "refresh will load tideStation from file. appWidgetId= " + id + " strReason=" + strReason);
                station.loadFromFile(context);
                isLoaded = station.isLoaded();
                isTemporary = station.isTemporary();
            }

            int textColor = BsvStorage.getInstance(context).getColor(context, 3, id);
            int widgetBackgroundColor = BsvStorage.getInstance(context).getColor(context, 1, id);

            String strCaption = GeoPoint.getNameNoNull(station, context);

            storage = AirSettings.getInstance(context);
            // Defaults to type 1 (circle in the mapping below) when nothing is stored for this
            // widget.
            int widgetType = storage.getInt(BsvStorage.appendId(id, "WidgetAirQualityType"), 1);

            if (showHeader) {
                rv.setTextViewText(R.id.widget_image_lbl, strCaption);
                int textSize = AirSettings.getInstance(context).getTextSize(id);
                // A stored size of zero or less leaves the layout's own text size in place.
                if (textSize > 0) {
                    rv.setTextViewTextSize(R.id.widget_image_lbl, TypedValue.COMPLEX_UNIT_SP, textSize);
                }
            }
            rv.setTextColor(R.id.widget_image_lbl, textColor);
            boolean isPurchased = AirSettings.getInstance(context).isPurchased(true, true, true);
            rv.setViewVisibility(R.id.widget_btn_removeads, isPurchased ? View.GONE : View.VISIBLE);
            if (!isPurchased)
                rv.setTextColor(R.id.widget_btn_removeads, textColor);

            String status = station.statusText;
            // A non-empty station statusText always wins. The placeholder messages are used only
            // when it is empty and the station is still unloaded.
            if (TextUtils.isEmpty(status) && !isLoaded) {
                if (isTemporary) {
                    status = context.getString(R.string.app_msg_location_looking);
                } else {
                    status = context.getString(R.string.app_msg_refreshing).replace("99", "A2");
                }
            }
            // The empty view is made visible on every refresh and is hidden again only in the
            // loaded branch.
            rv.setViewVisibility(R.id.empty_view, View.VISIBLE);
            rv.setTextViewText(R.id.empty_view, TextUtils.isEmpty(status) ? context.getString(R.string.app_msg_location_looking) : status);
            TextUtils.isEmpty(status);

            Bundle extras = appWidgetManager.getAppWidgetOptions(id);
            // Each value falls back to 100 dp when the widget has no options bundle. An existing
            // bundle without the key yields 0, which the check below turns into 200x200. Only the
            // minimum sizes get that replacement.
            int widthDp = extras == null ? 100 : extras.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int heightDp = extras == null ? 100 : extras.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int maxWidthDp = extras == null ? 100 : extras.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
            int maxHeightDp = extras == null ? 100 : extras.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            if (widthDp <= 10 || heightDp <= 10) {
                widthDp = 200;
                heightDp = 200;
            }
            strReason = strReason + " isNightMode=" + bIsNightMode + " DP: w=" + widthDp + " h=" + heightDp + " w1=" + maxWidthDp + " h1=" + maxHeightDp;
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int widthPx = DialogNav.toPixelsX(widthDp, dm);
            int heightPx = DialogNav.toPixelsY(heightDp, dm);
            int maxWidthPx = DialogNav.toPixelsX(maxWidthDp, dm);
            int maxHeightPx = DialogNav.toPixelsY(maxHeightDp, dm);
            // Vertical pixels taken by the header: toolbar height plus two widget margins, or 0
            // when hidden. adsPX reserves twice the ads height unless purchased. Both are
            // subtracted from the bitmap height.
            int headerPX = !showHeader ? 0 :
                    context.getResources().getDimensionPixelSize(R.dimen.app_toolbar_height)
                            + context.getResources().getDimensionPixelSize(R.dimen.widget_margin) * 2;
            int adsPX = !isPurchased ? context.getResources().getDimensionPixelSize(R.dimen.ads_height) * 2 : 0;
            strReason += " PX: w=" + widthPx + " h=" + heightPx + " w1=" + maxWidthPx + " h1=" + maxHeightPx
                    + " adsH=" + adsPX + " headerH=" + headerPX;

            rv.setImageViewBitmap(R.id.widget_buttons_settings_layout_back, AppUtils.getPixelBitmap(widgetBackgroundColor));

            rv.setViewVisibility(R.id.widget_image_lbl, showHeader ? View.VISIBLE : View.GONE);
            rv.setViewVisibility(R.id.progressBar, View.GONE);
            // The condition reads showHeader || (widgetType != 0 && widthDp > 60), because &&
            // binds tighter. Example: header hidden, type 1, 50 dp wide gives GONE. When the
            // condition holds, the refresh-button setting picks VISIBLE or INVISIBLE.
            rv.setViewVisibility(R.id.widget_btn_update, showHeader || widgetType != 0 && widthDp > 60 ? showUpdate ? View.VISIBLE : View.INVISIBLE : View.GONE);
            // The button background is hidden only when a non-list widget has its header turned
            // off.
            rv.setViewVisibility(R.id.widget_buttons_settings_layout_back, !showHeader && widgetType != 0 ? View.GONE : View.VISIBLE);
            // The indicator header appears only for type 2 with the header shown.
            rv.setViewVisibility(R.id.widget_indicator_header, !showHeader || widgetType != 2 ? View.GONE : View.VISIBLE);
            rv.setViewVisibility(R.id.widget_btn_settings, showSettings ? View.VISIBLE : View.INVISIBLE);

            // Tints the button icons with the text colour through the ImageView setColorFilter
            // method.
            rv.setInt(R.id.widget_btn_settings, "setColorFilter", textColor);
            rv.setInt(R.id.widget_btn_update, "setColorFilter", textColor);
            rv.setTextColor(R.id.empty_view, textColor);

            Class tableActivity = AirSettings.getInstance(context).tableActivity;
            String key = station.key;

            // An unloaded station gets only the placeholder status, with no adapter and no bitmap.
            if (!isLoaded) {
                strReason += " station is not loaded";
            } else {
                // widget types: 0 list, 1 circle, 2 indicator, 3 graph
                rv.setViewVisibility(R.id.empty_view, View.INVISIBLE);
                rv.setViewVisibility(R.id.listview, widgetType == 0 ? View.VISIBLE : View.GONE);
                rv.setViewVisibility(R.id.widget_img_back_churchside, widgetType == 2 || widgetType == 3 ? View.VISIBLE : View.GONE);
                rv.setViewVisibility(R.id.widget_img_back_angle, widgetType == 1 ? View.VISIBLE : View.GONE);

                if (widgetType == 0) {
                    // The intent's data is set to its own URI so intents for different widget ids
                    // compare unequal. Intent.filterEquals ignores extras, so without this,
                    // widgets could share one adapter.
                    Intent intent = new Intent(context, AirWidgetAdapterService.class);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
                    intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
                    rv.setRemoteAdapter(R.id.listview, intent);

                    rv.setEmptyView(R.id.listview, R.id.empty_view);

                    // Makes the list refetch its rows from the adapter service on every refresh.
                    appWidgetManager.notifyAppWidgetViewDataChanged(id, R.id.listview);
                    strReason += " setRemoteAdapter OK and notifyAppWidgetViewDataChanged";

                    try {
                        Intent clickIntent = new Intent(context, AirWidgetProvider.class);
                        clickIntent.setAction(getActionName(context, "showData", id));
                        // A template pending intent for list rows. FLAG_MUTABLE lets per-row
                        // fill-in intents merge into it. A failure here is only logged, and the
                        // rest of the update still proceeds.
                        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                        rv.setPendingIntentTemplate(R.id.listview, clickPendingIntent);
                    } catch (Throwable e) {
                        AppLog.traceError(getTag(), "setPendingIntentTemplate Widget=" + id, e);
                    }
                } else {
                    // A cached view is reused only if its class matches the current type. For a
                    // type outside 1 to 3, no view is created, a null entry is stored, and no
                    // bitmap is drawn.
                    AirViewBase widgetView = widgetViews.get(id);
                    if (widgetView != null) {
                        if ((widgetType == 1 && !(widgetView instanceof AirViewCircle))
                                || (widgetType == 2 && !(widgetView instanceof AirViewIndicator))
                                || (widgetType == 3 && !(widgetView instanceof AirViewGraph))) {
                            widgetView = null;
                        }
                    }
                    if (widgetView == null) {
                        if (widgetType == 1) {
                            widgetView = new AirViewCircle(context);
                        } else if (widgetType == 2) {
                            widgetView = new AirViewIndicator(context);
                        } else if (widgetType == 3) {
                            widgetView = new AirViewGraph(context);
                        }
                        widgetViews.put(id, widgetView);
                    }
                    if (widgetView != null) {

                        widgetView.setWidgetID(id);
                        widgetView.setMaterialType(AirSettings.getInstance(context).getMaterial(id));
                        widgetView.setAirDay(station.getFirstAqiGroup());
                        if (widgetView instanceof AirViewCircle) {
                            ((AirViewCircle) widgetView).setRadius(showHeader ? 0.9F : 1);
                        }
                        Resources r = context.getResources();
                        // The bitmap height excludes the ads and header strips. Example: 400 px
                        // tall, headerPX 60 and adsPX 100 give 240 px. A null bitmap leaves the
                        // previous image in place.
                        Bitmap bitmap = widgetView.createBitmap(widthPx,
                                heightPx - adsPX - headerPX, r, 0, context);
                        if (bitmap != null) {
                            rv.setImageViewBitmap(widgetType == 1 ? R.id.widget_img_back_angle : R.id.widget_img_back_churchside, bitmap);
                        }
                    }
                }
            }

            // Click targets are wired on every refresh, whatever their visibility. Settings and
            // remove-ads open the config activity, update and progress bar broadcast to this
            // provider class, and the rest open the table activity.
            setClickPendingIntent(R.id.empty_view, "OnEmpty", context, rv, id, key, tableActivity, false, false, false);
            setClickPendingIntent(R.id.widget_image_lbl, "OnName", context, rv, id, key, tableActivity, false, false, false);

            setClickPendingIntent(R.id.widget_btn_settings, "OnSettings", context, rv, id, key, AirQualityActivityConfigWidget.class, true, false, false);
            setClickPendingIntent(R.id.widget_btn_removeads, "OnRemoveAds", context, rv, id, key, AirQualityActivityConfigWidget.class, true, true, false);

            setClickPendingIntent(R.id.widget_btn_update, "update", context, rv, id, key, AirWidgetProvider.class, false, false, true);
            setClickPendingIntent(R.id.progressBar, "progressBar", context, rv, id, key, AirWidgetProvider.class, false, false, true);
            setClickPendingIntent(R.id.widget_img_back_churchside, "OnImageFit", context, rv, id, key, tableActivity, false, false, false);
            setClickPendingIntent(R.id.widget_img_back_angle, "OnImageFitNo", context, rv, id, key, tableActivity, false, false, false);

            AppLog.trace(getTag(), "refresh appWidgetId=" + id + " station=" + station.getKeyNoNull()
                    + " strReason=" + (strReason == null ? " null"
                    : strReason + " isLoading=false isLoaded=" + isLoaded + " isPurchased=" + isPurchased));

            // Sends rv to the launcher, so every setter above must run before this call.
            appWidgetManager.updateAppWidget(id, rv);

            // Only a loaded station that was modified is saved, asynchronously, after the widget
            // has been updated.
            if (isLoaded && station.modified)
                station.saveAsync(context);

            return true;
        } catch (Throwable e) {
            AppLog.traceError(getTag(), "refresh widget=" + id, e);
            return false;
        }
    }
}
