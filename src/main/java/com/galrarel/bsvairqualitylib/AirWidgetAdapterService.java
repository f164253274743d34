/*
 * Gives the widget host a new AirWidgetAdapter for each view-factory request, filled with the
 * application context, its package name and the widget id from the request intent; the other
 * lifecycle methods only log.
 */
package com.galrarel.bsvairqualitylib;

import app.airquality.AirWidgetAdapter;

import app.dialog.AppLog;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import java.util.ArrayList;

/**
 * The service for AirWidgetAdapter; it creates the adapter for the widget id given in the intent.
 */
public class AirWidgetAdapterService extends RemoteViewsService {

    public AirWidgetAdapterService() {
        super();
        final long t = System.currentTimeMillis();
        AppLog.trace("AirWidgetAdapterService", "AirWidgetAdapterService");
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        final long t = System.currentTimeMillis();
        AppLog.trace("AirWidgetAdapterService", "onCreate");
    }

    @Override
    public final void onDestroy() {
        AppLog.trace("AirWidgetAdapterService", "onDestroy");
        final long t = System.currentTimeMillis();
        super.onDestroy();
    }

    @Override
    public final RemoteViewsFactory onGetViewFactory(Intent intent) {
        AppLog.traceIntent("AirWidgetAdapterService", "onGetViewFactory ", intent, 0);
        final long t = System.currentTimeMillis();
        AirWidgetAdapter result = null;
        Context c = getApplicationContext();

        // Each call builds its own adapter with an empty item list and lastPosition -1, so no
        // state is shared between calls.
        result = new AirWidgetAdapter();
        result.items = new ArrayList();
        result.lastPosition = -1;
        result.context = c;
        result.packageName = (c == null) ? "null" : c.getPackageName();
        // A null intent, or one without the extra, yields INVALID_APPWIDGET_ID; the adapter is
        // still returned.
        result.widgetId = (intent == null) ? AppWidgetManager.INVALID_APPWIDGET_ID : intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        AppLog.trace("AirWidgetAdapter", "AirWidgetAdapter widgetID=" + result.widgetId);
        return result;
    }
}
