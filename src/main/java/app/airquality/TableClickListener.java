/*
 * Handles every button click on the air-quality table screen. The action given at construction
 * picks one of twelve behaviours, ranging from opening the map, settings or search to refreshing,
 * sharing, purchasing and showing details. Three actions toggle the circle, table and graph views
 * in the settings and never leave all three off. Most branches finish with refreshAds on the
 * table.
 */
package app.airquality;

import app.dialog.AppLog;
import app.dialog.BsvActivity;
import app.dialog.DialogNav;
import app.dialog.BsvStorage;
import app.map.GeoPoint;
import app.search.SearchHelper;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.galrarel.bsvairqualitylib.AirQualityActivityMap;
import com.galrarel.bsvairqualitylib.AirQualityActivityTable;
import com.galrarel.bsvairqualitylib.AirViewBase;
import com.galrarel.core.BsvWidgetViewBase;

public final class TableClickListener implements View.OnClickListener {
    /**
     * 0 map, 1 circle toggle, 2 settings, 3 refresh, 4 purchase, 5 share, 6 search, 7 details, 8
     * and 9 set the menu flag off and on, 10 table toggle, and any other value the graph toggle.
     */
    public final int action;
    public final AirQualityActivityTable table;

    public TableClickListener(AirQualityActivityTable table, int action) {
        this.action = action;
        this.table = table;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: {
                // onMapButton()
                AirQualityActivityTable table = this.table;
                GeoPoint station = table.station;
                current: {
                    // With no station the key stays null, and the map starts with a null
                    // StationKey extra.
                    String key = null;
                    if (station != null) {
                        key = station.key;
                    }
                    AirQualityActivityMap currentActivity2 = AirQualityActivityMap.activeInstance;
                    // The map screen class comes from the settings rather than a fixed class.
                    Class<?> clAirQualityActivityMap = AirSettings.getInstance(table).mapActivity;
                    BsvActivity.startActivityWithExtras(table, clAirQualityActivityMap, null, "StationKey", key, null, 0);
                }
                return;
            }
            case 1: {
                // setActivityCircle()
                boolean activityCircle = AirSettings.getInstance(table).isActivityCircle();
                // Flips the stored flag; the check below then restores the other two views if this
                // left all three off.
                AirSettings.getInstance(table).putBoolean("ActivityCircle" , !activityCircle);
                // Example: table and graph off, circle on. The click turns the circle off, leaving
                // all three off, so table and graph are switched on while the circle stays off.
                if (!AirSettings.getInstance(table).isActivityGraph() && !AirSettings.getInstance(table).isActivityCircle() && !AirSettings.getInstance(table).isActivityTable()) {
                    AirSettings.getInstance(table).putBoolean("ActivityTable" , true);
                    AirSettings.getInstance(table).putBoolean("ActivityGraph" , true);
                }
                // startAnimation() is called only when the circle ends up on. If the view is missing, the call
                // is skipped.
                if (AirSettings.getInstance(table).isActivityCircle()) {
                    BsvWidgetViewBase v1 = ((BsvWidgetViewBase) table.findViewById(R.id.viewValues));
                    if (v1 != null) {
                        v1.startAnimation();
                    }
                }
                table.refreshAds();
                return;
            }
            case 2: { // onSettingsButton()
                AirQualityActivityTable table = this.table;
                // Opens the settings screen class named in the settings, with no extras.
                BsvActivity.startActivityInternal(table, AirSettings.getInstance(table).configActivity, null, null, null, 0, null, 0);
                table.refreshAds();
                return;
            }
            case 3: {
                // onRefreshButton()
                AirStation station = this.table.station;
                // Without a station the click does nothing.
                if (station != null) {
                    station.refreshFromInternet(this.table, true, null);
                }
                return;
            }
            case 4: {
                // onPurchaseClick()
                // The dialog opens only when isGoogleStoreAllowed() is false. Otherwise the click
                // has no effect.
                if (!BsvStorage.getInstance(this.table).isGoogleStoreAllowed()) {
                    this.table.removeAds();
                }
                return;
            }
            case 5: {
                // onShareButton()
                AirQualityActivityTable table = this.table;
                try {
                    boolean isLoaded = false;
                    // isLoaded stays false without a station, so the text-only share below is
                    // used.
                    AirStation tableStation = table.station;
                    if (tableStation != null) {
                        isLoaded = tableStation.isLoaded();
                    }
                    boolean showNameAndTable = false;
                    String siteName;
                    siteName = AirSettings.getInstance(table).getAppName(table);
                    if (!isLoaded) {
                        AirStation failedStation = table.station;
                        // The station's status text is shared if present. Otherwise a fallback
                        // string is picked: noStationData, or notAvailableTomorrow when the
                        // station reports isTemporary.
                        String text = (failedStation == null) ? null : failedStation.statusText;
                        if (failedStation != null) {
                            showNameAndTable = failedStation.isTemporary();
                        }
                        if (TextUtils.isEmpty(text)) {
                            int notAvailableStringId = showNameAndTable ? R.string.notAvailableTomorrow : R.string.noStationData;
                            text = table.getString(notAvailableStringId);
                        }
                        String marketUrl = DialogNav.getWebMarketUrl(table);
                        // No bitmap is shared here, and the text sits between two copies of the
                        // market URL.
                        DialogNav.shareBitmap(table, null, null,  marketUrl + "\n" + text + "\n" + marketUrl, siteName);
                    } else {
                        // it's with station
                        boolean showTable = AirSettings.getInstance(table).isActivityTable();
                        boolean showGraph = AirSettings.getInstance(table).isActivityGraph();
                        boolean showCircle = AirSettings.getInstance(table).isActivityCircle();
                        String text = DialogNav.getWebMarketUrl(table);
                        String subTitle;
                        // The subtitle comes from getSubtitle when the table view is on and from
                        // getNameAndUrl otherwise. An empty subtitle leaves just the market URL as
                        // the text.
                        if (showTable) {
                            subTitle = table.station.getSubtitle(table);
                        } else {
                            subTitle = table.station.getNameAndUrl();
                        }
                        if (!TextUtils.isEmpty(subTitle)) {
                            text = text + "\n" + subTitle + "\n" + text;
                        }
                        @Nullable Bitmap graphBitmap = null;
                        // get bitmap from graph view
                        @Nullable AirViewBase graphView = (showGraph) ? ((AirViewBase) table.findViewById(R.id.viewGraph)) : null;
                        if (graphView != null) {
                            graphBitmap = graphView.getBitmap(table);
                        }
                        @Nullable Bitmap circleBitmap = null;
                        // get bitmap from circle view
                        @Nullable AirViewBase circleView = (showCircle) ? ((AirViewBase) table.findViewById(R.id.viewValues)) : null;
                        if (circleView != null) {
                            circleBitmap = circleView.getBitmap(table);
                        }
                        // now merge bitmaps into one bitmap
                        Bitmap bitmap = DialogNav.mergeBitmaps(graphBitmap, circleBitmap);
                        // The merged image is shared under the file name eAirQuality.png together
                        // with the text.
                        DialogNav.shareBitmap(table, bitmap, "eAirQuality.png", text, siteName);
                    }
                } catch (Throwable e) {
                    // Any failure in building or sharing is logged and shown as a toast under the
                    // table's log tag.
                    AppLog.traceErrorWithToast(table, table.getLogTag(), "share", e);
                }
                return;
            }
            case 6: {
                // onSearch()
                SearchHelper.startSearch(this.table);
                return;
            }
            case 7: {
                // onShowDetailsButton()
                AirStation station = this.table.station;
                // Without a station nothing is shown.
                if (station != null) {
                    station.showDetailsDialog(this.table);
                }
                return;
            }
            case 8: {
                // hideMenuOnOff()
                // Actions 8 and 9 only write the "ActivityMenuOnOff" flag and then call
                // refreshAds.
                AirSettings.getInstance(this.table).putBoolean("ActivityMenuOnOff", false);
                this.table.refreshAds();
                return;
            }
            case 9: {
                // showMenuOnOff()
                AirSettings.getInstance(this.table).putBoolean("ActivityMenuOnOff", true);
                this.table.refreshAds();
                return;
            }
            case 10: {
                // setActivityTable()
                AirQualityActivityTable table = this.table;
                boolean activityTable = AirSettings.getInstance(table).isActivityTable();
                // Same toggle as for the circle, but for the table: when all three end up off,
                // graph and circle are switched on. No animation is started here.
                AirSettings.getInstance(table).putBoolean("ActivityTable" , !activityTable);
                if (!AirSettings.getInstance(table).isActivityGraph() && !AirSettings.getInstance(table).isActivityCircle() && !AirSettings.getInstance(table).isActivityTable()) {
                    AirSettings.getInstance(table).putBoolean("ActivityGraph" , true);
                    AirSettings.getInstance(table).putBoolean("ActivityCircle" , true);
                }
                table.refreshAds();
                return;
            }
            // Also reached for any action value not listed above.
            default: { // setActivityGraph()
                AirQualityActivityTable table = this.table;
                boolean activityGraph = AirSettings.getInstance(table).isActivityGraph();
                // Flips the graph flag; if that leaves all three off, table and circle are turned
                // back on.
                AirSettings.getInstance(table).putBoolean("ActivityGraph" , !activityGraph);
                if (!AirSettings.getInstance(table).isActivityGraph() && !AirSettings.getInstance(table).isActivityCircle() && !AirSettings.getInstance(table).isActivityTable()) {
                    AirSettings.getInstance(table).putBoolean("ActivityTable" , true);
                    AirSettings.getInstance(table).putBoolean("ActivityCircle" , true);
                }
                // startAnimation() is called only when the graph ends up on. A missing view is skipped.
                if (AirSettings.getInstance(table).isActivityGraph()) {
                    BsvWidgetViewBase v1 = ((BsvWidgetViewBase) table.findViewById(R.id.viewGraph));
                    if (v1 != null) {
                        v1.startAnimation();
                    }
                }
                table.refreshAds();
            }
        }
    }
}
