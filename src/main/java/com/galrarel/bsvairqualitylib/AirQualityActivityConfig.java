/*
 * Settings screen shared by the app and its widgets: isWidget decides which option groups are
 * visible and which per-widget values are read. updateOrientation rebuilds the whole layout, binds
 * ConfigClickListener, ConfigToggleListener and ConfigChoiceListener instances by mode index, and
 * fills the choice lists from stored settings. refreshAds sizes the inset views, names the
 * widget's station and shows the ads consent controls. Pausing, stopping or saving options queues
 * an asynchronous widget update.
 */
package com.galrarel.bsvairqualitylib;

import app.ads.AdController;

import app.airquality.StationBase;
import app.airquality.AirSettings;
import app.airquality.AirStation;
import app.airquality.OfflineStationCollection;
import app.airquality.ConfigChoiceListener;
import app.airquality.ConfigClickListener;
import app.airquality.ConfigToggleListener;
import app.airquality.RegionLoader;

import app.map.GeoPoint;
import app.map.MapPreferences;

import app.dialog.AppLog;
import app.dialog.BsvActivity;
import app.dialog.BsvStorage;
import app.dialog.DialogNav;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import com.galrarel.airquality.AirApplication;
import com.galrarel.core.BsvWidgetProviderWorker;

public class AirQualityActivityConfig extends BsvActivity {
    public static final int DEFAULT_MODE = 0;

    /**
     * Reset to false on each refreshAds and set nowhere else in this class, so purchaseTV
     * visibility follows consentRequired alone.
     */
    public boolean personalisedAdsChosen = false;
    /**
     * Not the same as isConsentRequired(): refreshAds sets it true only when isConsentRequired()
     * is false and an ad controller exists. It gates the consent button and purchaseTV.
     */
    public boolean consentRequired = false;

    @Override
    public String getLogTag() {
        return "AirQualityActivityConfig";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the values are in place while the base setup runs.
        adsAllowed = false;
        adsNeeded = true;
        super.onCreate(savedInstanceState);
    }

    /**
     * Two disjoint groups. The unit, map, header, settings, refresh and widget-type rows show only
     * for a widget; config_options, paramSize, mapType and the station-type rows show only for the
     * app. The other group is set to GONE, so it takes no space.
     */
    public final void updateVisibility() {
        setVisibilityById(R.id.unitT, isWidget() ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.map, isWidget() ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.mapT, isWidget() ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.unit, isWidget() ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.textSizeT, isWidget() ? View.VISIBLE : View.GONE);

        setVisibilityById(R.id.config_options, !isWidget() ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.paramSize, !isWidget() ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.mapType, !isWidget() ? View.VISIBLE : View.GONE);

        setVisibilityById(R.id.config_options_widget, isWidget() ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.config_options_widget_view, isWidget() ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.simpleT, isWidget() ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.simple, isWidget() ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.typeWidgetT, isWidget() ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.typeWidget, isWidget() ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.header_h, isWidget() ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.header, isWidget() ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.subtitle_h, isWidget() ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.settings_h, isWidget() ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.settings, isWidget() ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.title_h, isWidget() ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.refresh_h, isWidget() ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.refresh, isWidget() ? View.VISIBLE : View.GONE);

        setVisibilityById(R.id.typeT, !isWidget() ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.descriptionT, !isWidget() ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.typeStation, !isWidget() ? View.VISIBLE : View.GONE);
    }


    @Override
    public final void onPause() {
        super.onPause();
        // Each pause and each stop queues a widget update, so changes reach the widgets even when
        // the screen is left without saving.
        BsvWidgetProviderWorker.updateWidgetsAsync(0, null, getLogTag() + " onPause", false, false);
    }

    @Override
    public final void onStop() {
        super.onStop();
        BsvWidgetProviderWorker.updateWidgetsAsync(0, null, getLogTag() + " onStop", false, false);
    }

    /**
     * Queues a widget update and reapplies visibility; a failure is logged and swallowed.
     */
    public final void saveOptions() {
        try {
            BsvWidgetProviderWorker.updateWidgetsAsync(0, null, getLogTag() + " saveOptions", false, false);
            updateVisibility();
        } catch (Throwable th) {
            AppLog.traceError(getLogTag(), "saveOptions", th);
        }
    }


    /**
     * Each call inflates activity_config afresh, replacing the old views, so every listener and
     * adapter below is bound again, and startRepeatedLoad runs again each time.
     */
    @Override
    public final void updateOrientation() {
        super.updateOrientation();
        try {
            setContentView(R.layout.activity_config);

            updateVisibility();

            findViewById(R.id.password).setOnClickListener(new ConfigClickListener(this, 0));

            // Widget-only controls. Each switch is read from a key built from widgetId, defaulting
            // to true, and is checked before its listener is attached, so setting the state does
            // not fire the listener.
            if (isWidget()) {
                View btnM = findViewById(R.id.map);
                btnM.setOnClickListener(new ConfigClickListener(this, 9));

                View btnU = findViewById(R.id.unit);
                btnU.setOnClickListener(new ConfigClickListener(this, 10));

                Switch headerSwitch = findViewById(R.id.header);
                headerSwitch.setChecked(BsvStorage.getInstance(this).getBoolean(BsvStorage.appendId(widgetId, "Header"), true));
                ((Switch) findViewById(R.id.header)).setOnCheckedChangeListener(new ConfigToggleListener(this, 0));

                Switch settingsSwitch = findViewById(R.id.settings);
                settingsSwitch.setChecked(BsvStorage.getInstance(this).getBoolean(BsvStorage.appendId(widgetId, "SettingsButton"), true));
                ((Switch) findViewById(R.id.settings)).setOnCheckedChangeListener(new ConfigToggleListener(this, 1));

                Switch refreshSwitch = findViewById(R.id.refresh);
                refreshSwitch.setChecked(BsvStorage.getInstance(this).getBoolean(BsvStorage.appendId(widgetId, "RefreshButton"), true));
                ((Switch) findViewById(R.id.refresh)).setOnCheckedChangeListener(new ConfigToggleListener(this, 2));


            }

            // A widget shows the widget name; the app shows the stored AppName, defaulting to
            // "app", followed by the version name.
            setTextById(R.id.version, isWidget() ? getString(R.string.app_widget_name) : BsvStorage.getInstance(this).getString("AppName", "app") + ", " + DialogNav.getAppVersionName(this));

            findViewById(R.id.about).setOnClickListener(new ConfigClickListener(this, 1));

            findViewById(R.id.more).setOnClickListener(new ConfigClickListener(this, 2));

            findViewById(R.id.share).setOnClickListener(new ConfigClickListener(this, 3));

            findViewById(R.id.settings_i).setOnClickListener(new ConfigClickListener(this, 4));
            // The listener is bound, but the row and its label are then set to GONE.
            setVisibilityById(R.id.settings_i, View.GONE);
            setVisibilityById(R.id.settingsT, View.GONE);

            findViewById(R.id.links).setOnClickListener(new ConfigClickListener(this, 5));

            initAgreement(findViewById(R.id.agreementTV), null, "98 & 99", false);

            findViewById(R.id.purchase).setOnClickListener(new ConfigClickListener(this, 6));

            findViewById(R.id.btnPersonalizedAds).setOnClickListener(new ConfigClickListener(this, 7));

            // The unit list preselects the stored distance unit; ConfigChoiceListener modes 0 to 5
            // belong to the six choice lists in this method, in order.
            setArrayAdapter(this, findViewById(R.id.unitType), BsvStorage.distanceUnits, null, BsvStorage.getInstance(this).getUnitDistanceLength(this), new ConfigChoiceListener(this, 0));

            setTextById(R.id.paramSize, getString(R.string.paramSize) + (isWidget() ? "" : " & " + getString(R.string.tableSize)));

            View mapTypeView = findViewById(R.id.mapType);
            MapPreferences.loadMapTypeNames(this);
            setArrayAdapter(this, mapTypeView, MapPreferences.MAP_TYPE_NAMES, MapPreferences.MAP_TYPE_IDS,
                    AirSettings.getInstance(this).getMapBsvType(), new ConfigChoiceListener(this, 1));

            // Per-widget values default to 1 for the widget type and 3 for the station type when
            // nothing is stored for this widgetId.
            setAdapterFromIds(R.id.simple, AirWidgetProvider.WIDGET_TYPE_NAME_IDS, null, AirSettings.getInstance(this).getInt(BsvStorage.appendId(this.widgetId, "WidgetAirQualityType"), 1), new ConfigChoiceListener(this, 2));

            setAdapterFromIds(R.id.typeStation, RegionLoader.titleResIds, RegionLoader.typeCodes, AirSettings.getInstance(this).getInt(BsvStorage.appendId(this.widgetId, "AirQualityTypeStation"), 3), new ConfigChoiceListener(this, 3));

            setArrayAdapter(this, findViewById(R.id.temperatureType),
                    StationBase.buildCategoryNames(this),
                    StationBase.typeOrder,
                    AirSettings.getInstance(this).getMaterial(this.widgetId), new ConfigChoiceListener(this, 4));

            setTextById(R.id.windSpeedType, getString(R.string.textSize));

            // Only the first 13 entries of distanceSteps are offered, each shown as its number and
            // used as its value. A shorter array throws, and the catch below then skips the rest
            // of the setup, including the open_map listener and startRepeatedLoad.
            int[] steps = BsvStorage.distanceSteps;
            int textSize = BsvStorage.getInstance(this).getTextSize(this.widgetId);
            String[] sizeNames = new String[13];
            for (int i = 0; i < 13; i++) {
                sizeNames[i] = String.valueOf(steps[i]);
            }
            setArrayAdapter(this, findViewById(R.id.displaySize), sizeNames, steps, textSize, new ConfigChoiceListener(this, 5));

            // Re-run after each rebuild, so the new purchase views get setColorViews applied.
            onAdsReady();

            findViewById(R.id.open_map).setOnClickListener(new ConfigClickListener(this, 8));

            AirApplication.instance.startRepeatedLoad();
        } catch (Throwable th) {
            AppLog.traceError(getLogTag(), "onCreate", th);
        }
    }

    @Override
    public final void onAdsReady() {
        setColorViews(R.id.btnPurchaseAds, R.id.btnPurchaseAdsPrice, 3);
        setColorViews(R.id.purchaseTitle, R.id.purchasePrice, 1);
    }

    @Override
    public void refreshAds() {
        super.refreshAds();

        View view = findViewById(R.id.clientWidth);
        // clientWidth is sized to the callback's left and top, and activityWidth to its right and
        // bottom; with no callback, both are 0 by 0.
        setWidthAndHeightPixels(view, adCallback == null ? 0 : adCallback.left, adCallback == null ? 0 : adCallback.top);

        view = findViewById(R.id.activityWidth);
        setWidthAndHeightPixels(view, adCallback == null ? 0 : adCallback.right, adCallback == null ? 0 : adCallback.bottom);

        // For a widget, the station chosen for widgetId is named on the map row and added to the
        // offline collection through addAndSave.
        if (isWidget()) {
            OfflineStationCollection store = OfflineStationCollection.getOnlineInstance();
            AirStation station = (AirStation) store.getStationForWidget(widgetId, this, null, true);
            setTextById(R.id.map, getString(R.string.title_h) + ": " + GeoPoint.getNameNoNull(station, this) + " >>>");
            OfflineStationCollection.getOfflineInstance(this).addAndSave(this, station, false);
        }

        boolean consentRequired = isConsentRequired();

        AdController adsController = this.ads;
        personalisedAdsChosen = false;
        this.consentRequired = !consentRequired && (adsController != null);

        String consent = null;
        if (this.consentRequired) {
            // A stored value of 0 or 1, or an absent one read as 0, selects the request-enabled
            // text; any other value, for example 2, selects the consent-required text. With the
            // field false, consent stays null and the button is hidden.
            long personalised = BsvStorage.getInstance(null).getLong("AdsPesronalised", 0L);
            consent = getString(personalised != 0 && personalised != 1 ? R.string.ChooseAdsDialogConsentRequired : R.string.ChooseAdsDialogConsentRequestEnabled);
        }
        setTextOrHide(R.id.btnPersonalizedAds, consent);

        setVisibleById(R.id.purchaseTV, personalisedAdsChosen || this.consentRequired);

        // Uses the local isConsentRequired result, not the field: nonAdsTV is hidden when consent
        // is required.
        setVisibilityById(R.id.nonAdsTV, consentRequired ? View.GONE : View.VISIBLE);

    }

}
