/*
 * Shares a map screenshot bitmap together with a link and a caption taken from the map activity.
 * The arrow station is preferred over the clicked station. With a station, its subtitle becomes
 * the link and its name is appended to the app name in the caption; without one, the web market
 * URL and the plain app name are used.
 */
package app.map;

import app.dialog.DialogNav;
import app.dialog.BsvStorage;

import android.graphics.Bitmap;

import com.galrarel.bsvairqualitylib.AirQualityActivityMap;
import com.google.android.gms.internal.ads.Np;

public final class MapScreenshotSaver {

    public final AirQualityActivityMap mapActivity;

    public MapScreenshotSaver(AirQualityActivityMap mapActivity) {
        this.mapActivity = mapActivity;
    }

    public void saveScreenshot(Bitmap bitmap) {
        GeoPoint geoPoint = mapActivity.arrowStation;
        if (geoPoint == null) {
            geoPoint = mapActivity.clickedStation;
        }

        String url;
        if (geoPoint != null) {
            url = geoPoint.getSubtitle(mapActivity);
        } else {
            url = DialogNav.getWebMarketUrl(mapActivity);
        }

        String message = BsvStorage.getInstance(mapActivity).getAppName(mapActivity);
        if (geoPoint != null && message != null) {
            String markerName = geoPoint.getName();
            if (markerName != null) {
                message = Np.j(message, ": ", markerName);
            }
        }

        DialogNav.shareBitmap(mapActivity, bitmap, "Screenshot.png", url, message);
    }
}
