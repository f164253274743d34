package com.galrarel.bsvairqualitylib;

import app.airquality.AirStationDialog;
import app.airquality.OfflineStationCollection;
import app.dialog.BsvActivity;
import app.dialog.BsvStorage;
import app.dialog.WhatsNewDialog;
import dataserver.DataServer;

/** What the map screen's tests share: the app's static state put back as on a fresh install, the data server up. */
public final class MapScreenState {
    private MapScreenState() {
    }

    public static void freshInstall() {
        BsvStorage.instance = null;
        BsvStorage.sharedPreferences = null;
        WhatsNewDialog.sCreated = true;
        AirQualityActivityMap.activeInstance = null;
        BsvActivity.current = null;
        AirQualityActivityMap.defaultOverlay = null;
        AirQualityActivityMap.secondaryOverlay = null;
        AirStationDialog.current = null;
        OfflineStationCollection.onlineInstance = null;
        OfflineStationCollection.offlineInstance = null;
        DataServer.start();
    }

    /** FileProvider keeps the roots of the first test's cache directory; each test has its own. */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }
}
