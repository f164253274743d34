/*
 * Widget variant of the config screen. isWidget is fixed to true, a static instance keeps at most
 * one such screen registered, and subclasses supply the widget type through getWidgetType.
 */
package com.galrarel.bsvairqualitylib;

import app.airquality.AirSettings;

import app.dialog.AppLog;
import app.dialog.BsvStorage;

import android.os.Bundle;

public class AirQualityActivityConfigWidget extends AirQualityActivityConfig {
    @Override
    public String getLogTag() {
        return "AirQualityActivityConfigWidget";
    }

    /**
     * Last created screen that did not hand off to the ads activity; onCreate closes a different
     * one before registering itself.
     */
    public static AirQualityActivityConfigWidget instance;

    @Override
    public final boolean isWidget() {
        return true;
    }

    @Override
    public final void cancelWidgetResult() {
        // Acts only when no type is stored for this widgetId and the subclass returns a type; it
        // then sets RESULT_CANCELED and stores that type. With this class's -1, nothing happens.
        if ((AirSettings.getInstance(this).getInt(BsvStorage.appendId(widgetId, "WidgetAirQualityType"), -1) == -1) && (getWidgetType() != -1)) {
            setResult(RESULT_CANCELED);
            AirSettings.getInstance(this).putInt(BsvStorage.appendId(widgetId, "WidgetAirQualityType"), getWidgetType());
            AppLog.trace(getLogTag(), "onNewWidget setWidgetAirQualityType to " + getWidgetType());
        }
    }

    public int getWidgetType() {
        return -1;
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // only one widget config screen stays open
        AirQualityActivityConfigWidget previous = instance;
        instance = null;
        try {
            if ((previous != null) && (previous != this)) {
                previous.closeWidgetConfig();
            }
            super.onCreate(savedInstanceState);
            // When the ads activity starts, this screen finishes and stays unregistered.
            if (startAdsActivity(this)) {
                finish();
            } else {
                instance = this;
            }
        } catch (Throwable th) {
            AppLog.traceError("AirQualityActivityConfigWidget", "onCreate", th);
        }
    }

    @Override
    public final void onDestroy() {
        // Cleared so a later config screen finds no previous instance to close; a newer screen
        // that already took it keeps it.
        if (instance == this) instance = null;
        super.onDestroy();
    }

}
