/*
 * Dispatches the buttons of an AirStationDialog by an integer code fixed at construction. Code 0
 * shares the station as text or as a bitmap of the shown widget, and 1 reloads the station from
 * the internet. Code 2 hands the station over to the widget configuration screen, 3 opens the
 * station details and 4 closes the dialog. Codes 5 to 7 open the station table, 8 to 10 store a
 * widget type, and any other code toggles the dialog menu setting. The dialog supplies the
 * context, the station and the map activity.
 */
package app.airquality;

import app.dialog.AppLog;
import app.dialog.BsvActivity;
import app.dialog.DialogNav;
import app.dialog.BsvStorage;
import app.map.GeoPoint;
import app.map.GeoStationCollection;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.galrarel.bsvairqualitylib.AirQualityActivityConfigWidget;
import com.galrarel.bsvairqualitylib.AirQualityActivityMap;
import com.galrarel.bsvairqualitylib.AirQualityActivityTable;
import com.galrarel.bsvairqualitylib.AirViewBase;
import com.galrarel.core.BsvWidgetViewBase;

public final class AirDialogClickListener implements View.OnClickListener {
    public final int action;
    public final AirStationDialog dialog;

    public AirDialogClickListener(AirStationDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                try {
                    int widgetType = dialog.widgetType;
                    // Type 0 shares text only. Type 1 takes the bitmap of image1days, and any
                    // other value takes that of image3days.
                    if (widgetType == 0) {
                        String subtitle = ((AirStation) dialog.station).getSubtitle(dialog.getContext());
                        String marketUrl = DialogNav.getWebMarketUrl(dialog.getContext());
                        // With a subtitle, the text is the market URL, the subtitle and the URL
                        // again, one per line. Without a subtitle, it is the URL alone.
                        String shareText = !TextUtils.isEmpty(subtitle) ? marketUrl + "\n" + subtitle + "\n" + marketUrl : marketUrl;
                        DialogNav.shareBitmap(dialog.getContext(), null, null, shareText, AirSettings.getInstance(dialog.getContext()).getAppName(dialog.getContext()));
                    } else {
                        BsvWidgetViewBase viewBase = (AirViewBase) dialog.findView(widgetType != 1 ? R.id.image3days : R.id.image1days);
                        // Nothing is shared when the dialog has no such view.
                        if (viewBase != null) {
                            Bitmap bitmap = viewBase.getBitmap(dialog.getContext());
                            String marketUrl = DialogNav.getWebMarketUrl(dialog.getContext());
                            String stationText = ((AirStation) dialog.station).getNameAndUrl();
                            String shareText = !TextUtils.isEmpty(stationText) ? marketUrl + "\n" + stationText : marketUrl;
                            DialogNav.shareBitmap(dialog.getContext(), bitmap, "eAirQuality.png", shareText, AirSettings.getInstance(dialog.getContext()).getAppName(dialog.getContext()));
                        }
                    }
                } catch (Throwable e) {
                    // A sharing failure is logged and also shown to the user as a toast.
                    AppLog.traceErrorWithToast(dialog.getContext(), "AirDialog", "share", e);
                    return;
                }
                return;
            case 1:
                AirStation station = (AirStation) dialog.station;
                if (station != null) {
                    // Called with true and no callback. A dialog without a station does nothing.
                    station.refreshFromInternet(dialog.getContext(), true, null);
                    return;
                }
                return;
            case 2:
                OfflineStationCollection.getOnlineInstance();
                GeoPoint geoStation = dialog.station;
                String str = geoStation == null ? null : geoStation.key;
                Context context = dialog.getContext();
                BsvActivity activityMap = dialog.map;
                // The station key is saved under the map's selected station number, or 0 without a
                // map. The same number becomes the widget id for the configuration screen.
                int displayId = activityMap == null ? 0 : activityMap.selectedStation;
                GeoStationCollection.saveWidgetStation(context, str, displayId);

                AirQualityActivityMap map = dialog.map;
                int widgetId = map == null ? 0 : map.selectedStation;
                AirQualityActivityConfigWidget config = AirQualityActivityConfigWidget.instance;
                // Without a map, the error is logged and no screen starts, even though the station
                // key has already been saved.
                if (map == null) {
                    AppLog.traceError("AirQualityActivityConfigWidget", "startForDisplayStation wrong params", null);
                } else {
                    try {
                        BsvActivity instance = AirQualityActivityConfigWidget.instance;
                        // Any configuration screen still open is closed, and its static reference
                        // is cleared, before a new one starts.
                        if (instance != null) {
                            instance.closeWidgetConfig();
                        }
                    } catch (Throwable e2) {
                        AppLog.traceError("AirQualityActivityConfigWidget", "start", e2);
                    }
                    AirQualityActivityConfigWidget.instance = null;
                    try {
                        // The widget id is passed under both extra names. The map activity
                        // finishes only if the start call returns without an exception.
                        BsvActivity.startActivityInternal(map, AirQualityActivityConfigWidget.class, new int[]{131072}, null, "appWidgetId", widgetId, "WidgetEditID", widgetId);
                        map.finish();
                    } catch (Throwable e3) {
                        AppLog.traceError("AirQualityActivityConfigWidget", "start", e3);
                    }
                }
                return;
            case 3:
                AirStation station2 = (AirStation) dialog.station;
                if (station2 != null) {
                    station2.showDetailsDialog(dialog.map);
                    return;
                }
                return;
            case 4:
                dialog.dismiss();
                return;
            case 5:
                // Codes 5, 6 and 7 behave the same way: each opens the table for the station key,
                // or for null when the dialog has no station.
                Context context1 = dialog.getContext();
                GeoPoint geoStation1 = dialog.station;
                AirQualityActivityTable.startForStation(context1, geoStation1 == null ? null : geoStation1.key, null);
                return;
            case 6:
                Context context2 = dialog.getContext();
                GeoPoint geoStation2 = dialog.station;
                AirQualityActivityTable.startForStation(context2, geoStation2 == null ? null : geoStation2.key, null);
                return;
            case 7:
                Context context3 = dialog.getContext();
                GeoPoint geoStation3 = dialog.station;
                AirQualityActivityTable.startForStation(context3, geoStation3 == null ? null : geoStation3.key, null);
                return;
            case 8:
                BsvStorage prefs = AirSettings.getInstance(dialog.getContext());
                // The type is stored under the key with id 0 appended. Code 8 stores 1 and
                // refreshes image1days, code 9 stores 3 and refreshes image3days, and code 10
                // stores 0 and refreshes nothing.
                prefs.putInt(BsvStorage.appendId(0, "WidgetAirQualityType"), 1);
                BsvWidgetViewBase airViewBase5 = (BsvWidgetViewBase) dialog.findView(R.id.image1days);
                if (airViewBase5 != null) {
                    airViewBase5.refreshWidget();
                    return;
                }
                return;
            case 9:
                BsvStorage prefs9 = AirSettings.getInstance(dialog.getContext());
                prefs9.putInt(BsvStorage.appendId(0, "WidgetAirQualityType"), 3);
                BsvWidgetViewBase viewBase9 = (BsvWidgetViewBase) dialog.findView(R.id.image3days);
                if (viewBase9 != null) {
                    viewBase9.refreshWidget();
                    return;
                }
                return;
            case 10:
                BsvStorage prefs10 = AirSettings.getInstance(dialog.getContext());
                prefs10.putInt(BsvStorage.appendId(0, "WidgetAirQualityType"), 0);
                return;
            default:
                // Flips the stored DialogMenuOnOff flag, which reads as true when absent, so the
                // first tap stores false.
                AirSettings.getInstance(dialog.getContext()).putBoolean("DialogMenuOnOff", !AirSettings.getInstance(dialog.getContext()).getBoolean("DialogMenuOnOff", true));
                return;
        }
    }
}
