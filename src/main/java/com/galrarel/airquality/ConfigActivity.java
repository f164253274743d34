/*
 * Config screen that takes all behaviour from the library config activity, except that any
 * Throwable from the parent refreshAds is logged under "ConfigActivity" and swallowed.
 */
package com.galrarel.airquality;

import app.dialog.AppLog;

import com.galrarel.bsvairqualitylib.AirQualityActivityConfig;

public class ConfigActivity extends AirQualityActivityConfig {
    @Override
    public final void refreshAds() {
        try {
            super.refreshAds();
        } catch (Throwable th) {
            AppLog.traceError(getLogTag(), "refresh", th);
        }
    }

    @Override
    public final String getLogTag() {
        return "ConfigActivity";
    }

}
