/*
 * Shows one air-quality station. onCreate takes the station from the launching intent, or falls
 * back to the default offline station. updateOrientation sets a layout for the current orientation
 * and attaches click and touch listeners. refreshAds updates the screen: it sizes two views from
 * adCallback, repaints colors only when they change, and chooses which station views and buttons
 * are visible from the station's load state and settings. The static currentActivity lets
 * startForStation finish the shown instance before launching another, while onNewIntent and
 * handleNewStation save a replacement station and redraw.
 */
package com.galrarel.bsvairqualitylib;

import app.airquality.AirSettings;
import app.airquality.AirStation;
import app.airquality.OfflineStationCollection;
import app.airquality.TableClickListener;

import app.dialog.AppLog;
import app.dialog.BsvActivity;
import app.dialog.DialogNav;
import app.dialog.BsvStorage;

import app.map.MapPreferences;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galrarel.airquality.AirApplication;

public class AirQualityActivityTable extends BsvActivity {

    /**
     * Station on screen; it stays null when neither the intent nor the default offline key yields
     * one, and refreshAds then shows a not-available message.
     */
    public AirStation station;
    /**
     * Instance last created, started or resumed. startForStation clears it, and onDestroy clears
     * it only if it still points to the destroyed instance.
     */
    public static AirQualityActivityTable currentActivity;
    /**
     * Colors last applied by refreshAds, together with lastBackgroundColor below. 0 means nothing
     * is cached, so any non-zero stored color repaints on the next refresh, while a stored 0
     * leaves the views as they are.
     */
    public int lastTextColor = 0;
    public int lastBackgroundColor = 0;

    /**
     * Finishes the tracked instance, then starts the activity class set in
     * AirSettings.tableActivity, passing the key as the StationKey extra along with the given
     * flags. A null context only logs an error.
     */
    public static void startForStation(final Context context, String key, final int[] iFlags) {
        if (context == null) {
            AppLog.traceError("AirQualityActivityTable", "startForDisplayStation wrong params", null);
            return;
        }

        try {
            if (currentActivity != null) {
                currentActivity.finish();
            }
        } catch (Throwable e) {
            AppLog.traceError("AirQualityActivityTable", "startForDisplayStation", e);
        }

        // Cleared even if finish threw, so the new screen registers itself without a stale
        // reference left behind.
        currentActivity = null;

        startActivityWithExtras(context, AirSettings.getInstance(context).tableActivity, iFlags, "StationKey", key, null, 0);
    }

    public AirQualityActivityTable() {
        super();
    }

    @Override
    public final void onDestroy() {
        // Drops the static reference so the destroyed activity is not kept reachable through it; a
        // newer screen that already took it keeps it.
        if (currentActivity == this) currentActivity = null;

        super.onDestroy();
    }

    @Override
    public final void onStart() {
        // onStart and onResume both re-register this instance and set the last-activity-map flag
        // in BsvStorage to false, so whichever runs leaves the same state.
        currentActivity = this;
        BsvStorage.getInstance(this).setLastActivityMap(false);
        super.onStart();
    }

    @Override
    public final void onResume() {
        currentActivity = this;
        BsvStorage.getInstance(this).setLastActivityMap(false);
        super.onResume();
    }

    @Override
    public String getLogTag() {
        return "AirQualityActivityTable";
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        // reset cached colors so that they are applied again
        lastTextColor = 0;
        lastBackgroundColor = 0;
        super.onConfigurationChanged(configuration);
        // Cleared again after the superclass handler, so the next refreshAds compares the stored
        // colors against 0 and repaints them.
        lastTextColor = 0;
        lastBackgroundColor = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both are set before super.onCreate so they are already in place while the base onCreate
        // runs.
        currentActivity = this;
        adsNeeded = true;
        {
            // The online collection reads the station from the intent, given the current station,
            // which is still null here. Only if that yields null is the default key for 0 looked
            // up in the offline collection.
            station = (AirStation) OfflineStationCollection.getOnlineInstance().getStationFromIntent(
                    getIntent(),
                    station, this);
            if (station == null) {
                OfflineStationCollection offlineStationCollection = OfflineStationCollection.getOfflineInstance(this);
                String stationKey = OfflineStationCollection.getDefaultKey(this, 0);
                station = (AirStation) offlineStationCollection.getStation(
                        this,
                        stationKey,
                        true);
            }

        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void updateOrientation() {

        super.updateOrientation();

        try {
            // Picks one of two layouts by landscape. The new content replaces the old views, so
            // every listener below must be attached again on each orientation change.
            setContentView(landscape ? 2131558436 : 2131558435);

            // The first four views are not null-checked: if one is missing, the exception skips
            // the rest of the wiring and is logged below. The others are checked. Each listener
            // gets this activity and an action number from 0 to 11.
            findViewById(2131362323).setOnClickListener(new TableClickListener(this, 0));
            findViewById(2131362333).setOnClickListener(new TableClickListener(this, 5));
            findViewById(2131362331).setOnClickListener(new TableClickListener(this, 6));
            findViewById(2131362379).setOnClickListener(new TableClickListener(this, 7));
            if (findViewById(2131362324) != null)
                findViewById(2131362324).setOnClickListener(new TableClickListener(this, 8));
            if (findViewById(2131362326) != null)
                findViewById(2131362326).setOnClickListener(new TableClickListener(this, 9));
            if (findViewById(2131362334) != null)
                findViewById(2131362334).setOnClickListener(new TableClickListener(this, 10));
            if (findViewById(2131362321) != null)
                findViewById(2131362321).setOnClickListener(new TableClickListener(this, 11));
            if (findViewById(2131362315) != null)
                findViewById(2131362315).setOnClickListener(new TableClickListener(this, 1));
            if (findViewById(2131362329) != null)
                findViewById(2131362329).setOnClickListener(new TableClickListener(this, 2));
            if (findViewById(2131362131) != null)
                findViewById(2131362131).setOnClickListener(new TableClickListener(this, 3));
            if (findViewById(2131361909) != null)
                findViewById(2131361909).setOnClickListener(new TableClickListener(this, 4));

            BsvStorage.getInstance(this).setLastActivityMap(false);

            setTouchListenerById(2131362329);
            setTouchListenerById(2131362334);
            setTouchListenerById(2131362324);
            setTouchListenerById(2131362326);
            setTouchListenerById(2131362323);
            setTouchListenerById(2131362331);
            setTouchListenerById(2131362321);
            setTouchListenerById(2131362315);

            AppLog.trace(getLogTag(), "createContent");

        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "onCreate", e);
        }

    }


    @Override
    public final void onNewIntent(Intent intent)
    {
        // Resolves the station like onCreate but with no offline fallback, so a null result leaves
        // the current station unchanged.
        super.onNewIntent(intent);
        AirStation station = (AirStation) OfflineStationCollection.getOnlineInstance().getStationFromIntent(
                getIntent(),
                this.station, this);
        handleNewStation(station);
    }

    /**
     * Ignores null. Otherwise it saves the station into the offline collection, stores its key
     * under AirStationLast, logs only when the key differs from the previous station, then swaps
     * the station in and redraws.
     */
    public final void handleNewStation(AirStation newStation) {
        if (newStation == null) {
            return;
        }
        OfflineStationCollection.getOfflineInstance(this).addAndSave(this, newStation, false);
        AirSettings.getInstance(this).putString("AirStationLast", newStation.key);
        if ((station != null) && (!newStation.hasSameKey(station)))
            AppLog.trace(getLogTag(), "onNewIntent newStation: tideStationNew=" + (newStation.key == null ? "null" : newStation.key));
        station = newStation;
        refreshAds();
    }

    @Override
    public final void refreshAds() {
        // The base refresh runs first. Everything after it sits in one try, so a failure is logged
        // and skips the remaining updates.
        super.refreshAds();

        try {
            View ads = findViewById(2131361798);
            // Without adCallback both views are sized 0 by 0; otherwise they take its left/top and
            // right/bottom values.
            setWidthAndHeightPixels(ads, adCallback == null ? 0 : adCallback.left, adCallback == null ? 0 : adCallback.top);
            ads = findViewById(2131361799);
            setWidthAndHeightPixels(ads, adCallback == null ? 0 : adCallback.right, adCallback == null ? 0 : adCallback.bottom);
            // Colors are read with arguments 3 and 1 and default 0. Each group is repainted only
            // when its color differs from the cached one, so repeated refreshes skip the tinting.
            final int colorText = BsvStorage.getInstance(this).getColor(this, 3, 0);
            final int colorBK = BsvStorage.getInstance(this).getColor(this, 1, 0);


            if (colorBK != lastBackgroundColor) {
                lastBackgroundColor = colorBK;
                ads = findViewById(2131362600);
                if (ads != null) {
                    try {
                        ads.setBackgroundColor(colorBK);
                    } catch (Throwable e) {
                        AppLog.traceError("BsvActivity", "setBackgroundColor", e);
                    }
                }
            }
            if (colorText != lastTextColor) {
                lastTextColor = colorText;

                setTextColorSafe(colorText, findViewById(2131362379));

                setTintById(2131362323, colorText);
                setTintById(2131362321, colorText);
                setTintById(2131362322, colorText);

                setTintById(2131362334, colorText);
                setTintById(2131362335, colorText);


                setTintById(2131362333, colorText);
                setTintById(2131362331, colorText);

                setTintById(2131362329, colorText);

                setTintById(2131362101, colorText);
                setTintById(2131362102, colorText);
                setTintById(2131362103, colorText);

                setTintById(2131362324, colorText);
                setTintById(2131362326, colorText);

                setTintById(2131362315, colorText);
                setTintById(2131362316, colorText);
            }

            // No station: INVISIBLE keeps the space of the day, graph, circle and title views,
            // while the message view explains the absence.
            if (station == null) {
                setVisibilityById(2131361921, View.INVISIBLE);
                setVisibilityById(2131361909, View.INVISIBLE);
                setVisibilityById(2131361904, View.INVISIBLE);
                setVisibilityById(2131362379, View.INVISIBLE);
                setVisibilityById(2131362131, View.VISIBLE);
                setTextById(2131362131, getString(2131886466) + ": air station is not available");

            } else {
                // Load state and texts are read after this call, so the views reflect what the
                // station holds once it returns.
                station.refreshFromInternet(this, false, null);
                AirDaysView viewStation = findViewById(2131361921);
                if (viewStation != null) {
                    viewStation.setAirStation(station);
                }

                String warning = station.statusText;
                boolean bTemporaryLoading = station.isTemporary();
                boolean bLoaded = station.isLoaded();
                // ActivityMenuOnOff defaults to true and chooses between the full button row and
                // one alternative button below.
                boolean bOnOff = AirSettings.getInstance(this).getBoolean("ActivityMenuOnOff", true);
                boolean bTable = AirSettings.getInstance(this).isActivityTable();
                boolean bGraph = AirSettings.getInstance(this).isActivityGraph();
                boolean bCircle = AirSettings.getInstance(this).isActivityCircle();
                // Only a loaded station starts repeated loading in the application and shows the
                // selected views.
                if (bLoaded) {
                    AirApplication.instance.startRepeatedLoad();


                    setTextById(2131362379, station.getName());
                    setVisibilityById(2131362131, View.GONE);

                    if ((!bTable) && (!bGraph) && (!bCircle)) {
                        bTable = true;  // nothing selected: show everything
                        bCircle = true;
                        bGraph = true;
                    }

                    setVisibilityById(2131361909, bGraph ? View.VISIBLE : View.GONE);
                    setVisibilityById(2131361904, bCircle ? View.VISIBLE : View.GONE);
                    setVisibilityById(2131361921, bTable ? View.VISIBLE : View.GONE);

                    // This view hides when consent is required and either graph and circle are
                    // both off or the table is off. For example, with consent required, selecting
                    // only the table gives GONE, while selecting all three gives VISIBLE. The next
                    // view shows only when consent is not required.
                    setVisibilityById(2131362102, (isConsentRequired()) && ((!bGraph && !bCircle) || (!bTable)) ? View.GONE : View.VISIBLE);
                    setVisibilityById(2131362101, (!isConsentRequired()) ? View.VISIBLE : View.GONE);
                } else {
                    // Not loaded: the title shows a loading text with dots while the station is
                    // temporary, otherwise its name. The station's status text fills the message
                    // view when present.
                    if (bTemporaryLoading)
                        setTextById(2131362379, DialogNav.addLoadingDots( getResources().getString(2131886535)));
                    else
                        setTextById(2131362379, station.getName());

                    if (!TextUtils.isEmpty(warning)) {
                        setTextById(2131362131, warning);
                        setVisibilityById(2131362131, View.VISIBLE);
                    } else
                        setVisibilityById(2131362131, View.GONE);

                    setVisibilityById(2131361909, View.INVISIBLE);
                    setVisibilityById(2131361904, View.INVISIBLE);
                    setVisibilityById(2131361921, View.GONE);

                    setVisibilityById(2131362101, View.GONE);
                    setVisibilityById(2131362102, (isConsentRequired()) ? View.GONE : View.VISIBLE);

                }

                final float textSize = AirSettings.getInstance(this).getTextSize(0);

                setTextSizeSafe(findViewById(2131362379), textSize);

                // Graph and circle get data only when selected. Their animation starts only when
                // initialized is set and the station is loaded.
                AirViewGraph viewGraph = findViewById(2131361909);
                if (viewGraph != null) {
                    if (bGraph) {
                        viewGraph.setWidgetID(0);
                        viewGraph.setColorBK(getColor(2131099777));
                        viewGraph.setAirDay(station.getFirstAqiGroup());
                        if ((initialized) && (bLoaded))
                            viewGraph.startAnimation();
                    }
                }

                AirViewCircle viewAirCircle = findViewById(2131361904);
                if (viewAirCircle != null) {
                    if (bCircle) {
                        viewAirCircle.setWidgetID(0);
                        viewAirCircle.setColorBK(getColor(2131099777));
                        viewAirCircle.setAirDay(station.getFirstAqiGroup());
                        if ((initialized) && (bLoaded))
                            viewAirCircle.startAnimation();
                    }
                }
                // Cleared after a loaded refresh, so later refreshes update data without
                // restarting the animations until initialized is set again.
                if (bLoaded) initialized = false;

                // With the menu on, every button here shows except the one below, which shows only
                // when the menu is off.
                setVisibilityById(2131362329, bOnOff ? View.VISIBLE : View.GONE);
                setVisibilityById(2131362334, bOnOff ? View.VISIBLE : View.GONE);
                setVisibilityById(2131362323, bOnOff ? View.VISIBLE : View.GONE);
                setVisibilityById(2131362331, bOnOff ? View.VISIBLE : View.GONE);
                setVisibilityById(2131362333, bOnOff ? View.VISIBLE : View.GONE);
                setVisibilityById(2131362321, bOnOff ? View.VISIBLE : View.GONE);
                setVisibilityById(2131362315, bOnOff ? View.VISIBLE : View.GONE);
                setVisibilityById(2131362324, bOnOff ? View.VISIBLE : View.GONE);
                setVisibilityById(2131362326, !bOnOff ? View.VISIBLE : View.GONE);
                setVisibilityById(2131362320, bOnOff ? View.VISIBLE : View.GONE);
                setVisibilityById(2131362103, bOnOff ? View.VISIBLE : View.GONE);

                // Each shows only when the menu is on and its view is deselected: table, graph and
                // circle, in that order.
                setVisibilityById(2131362335, (!bTable) && bOnOff ? View.VISIBLE : View.GONE);
                setVisibilityById(2131362322, (!bGraph) && bOnOff ? View.VISIBLE : View.GONE);
                setVisibilityById(2131362316, (!bCircle) && bOnOff ? View.VISIBLE : View.GONE);

                // Buttons for selected views are opaque and the others half transparent. The
                // all-off fallback applies only when loaded, so while loading all three can be
                // 0.5.
                final float alpha_table  = (bTable  ? 1.0f : 0.5f);
                final float alpha_chart  = (bGraph ? 1.0f : 0.5f);
                final float alpha_circle = (bCircle ? 1.0f : 0.5f);
                final View viewTable = findViewById(2131362334);
                if (viewTable != null) viewTable.setAlpha(alpha_table);
                final View viewChart = findViewById(2131362321);
                if (viewChart != null) viewChart.setAlpha(alpha_chart);
                final View viewCircle = findViewById(2131362315);
                if (viewCircle != null) viewCircle.setAlpha(alpha_circle);
            }
        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "refresh", e);
        }
    }

}
