/*
 * Holds the air quality app's settings on top of MapPreferences, kept as one shared instance in
 * BsvStorage.instance. It names the map, table and config activity classes, and the config class
 * is also returned as the storage class.
 */
package app.airquality;

import app.dialog.DialogNav;
import app.dialog.BsvStorage;

import app.map.MapPreferences;

import android.content.Context;
import android.text.TextUtils;

import com.galrarel.bsvairqualitylib.AirQualityActivityConfig;
import com.galrarel.bsvairqualitylib.AirQualityActivityMap;
import com.galrarel.bsvairqualitylib.AirQualityActivityTable;

public final class AirSettings extends MapPreferences {
    /**
     * Create instance.
     *
     * @param context context
     */
    public AirSettings(Context context) {
        super(context);
    }

    public Class mapActivity = AirQualityActivityMap.class;
    public Class tableActivity = AirQualityActivityTable.class;
    public Class configActivity = AirQualityActivityConfig.class;

    /**
     * Replaces the shared slot when it is empty or holds another preferences type, so the cast
     * below always succeeds; synchronized so two threads cannot each create one.
     */
    public synchronized static AirSettings getInstance(Context context) {
        if (BsvStorage.instance == null)
            BsvStorage.instance = new AirSettings(context);
        else if (!(BsvStorage.instance instanceof AirSettings))
            BsvStorage.instance = new AirSettings(context);
        return (AirSettings) BsvStorage.instance;
    }

    @Override
    public Class getStorageClass() {
        return configActivity;
    }

    public int getMaterial(int widgetId) {
        return getInt(appendId(widgetId,"AirQualityMaterial"), -1);
    }

    public boolean isCreateVersionSupported() {
        if (!isGoogleStoreAllowed()) {
            int xCreateVersion = -1;
            // Integer.MIN_VALUE marks cachedSetting as unread. A missing or empty CreateVersion
            // leaves it unread, so the string is read again on the next call and this call returns
            // false.
            if (cachedSetting == Integer.MIN_VALUE) {
                String df = getString("CreateVersion", null);
                if (!TextUtils.isEmpty(df)) {
                    // Dots and the -Debug suffix are stripped before parsing, so "1.2.3-Debug"
                    // becomes 123, which is above 110 and gives true; -2 is passed as the fallback
                    // for text that does not parse.
                    df = df.replace(".", "");
                    df = df.replace("-Debug", "");
                    xCreateVersion = DialogNav.parseIntOr(df, -2);
                    cachedSetting = xCreateVersion;
                }
            } else {
                xCreateVersion = cachedSetting;
            }

            if (xCreateVersion > 110)
                return true;
        }

        return false;
    }

    @Override
    public String getAppName(Context context) {
        return context.getString(R.string.app_name_title) + " - " + context.getString(R.string.AirQuality);
    }
}
