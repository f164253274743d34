/*
 * Routes a click to one map activity action, chosen by the integer id fixed when the listener is
 * built, so each button gets its own instance. onClick reads the id and either calls the activity
 * directly or wraps the call so that any Throwable is logged and shown as a toast instead of
 * escaping the click handler. Cases 2 and 3 write the buttons-visible flag through the shared
 * MapPreferences singleton before asking the activity to redraw its buttons.
 */
package app.map;

import app.airquality.AirSettings;
import app.airquality.RegionLoader;
import app.dialog.AppLog;
import app.dialog.BsvActivity;
import app.dialog.ErrorDialog;

import android.text.TextUtils;
import android.view.View;

import com.galrarel.bsvairqualitylib.AirQualityActivityMap;

public final class MapButtonClickListener implements View.OnClickListener {
    /**
     * Ids 0 through 11 have their own case. Any other value, negatives included, falls to the
     * default branch, which calls zoomMap with true, while id 0 passes false.
     */
    public final int buttonId;
    public final AirQualityActivityMap activity;

    public MapButtonClickListener(int buttonId, AirQualityActivityMap activity) {
        this.buttonId = buttonId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AirQualityActivityMap _this = this.activity;

        switch (this.buttonId) {
            case 0:
                _this.zoomMap(false);
                break;
            case 1:
                _this.setCurrentLocation();
                break;
            case 2:
                // The flag goes to the instance returned by getInstance, which is the shared
                // BsvStorage.instance, so every other caller of that singleton sees the new value.
                MapPreferences.getInstance(_this).putBoolean("MapButtonsVisibility", true);
                _this.refreshButtons();
                break;
            case 3:
                MapPreferences.getInstance(_this).putBoolean("MapButtonsVisibility", false);
                _this.refreshButtons();
                break;
            case 4:
                // Id 4 opens navigation label 2, while ids 6 and 7 both open label 1.
                _this.onLabelClicked(_this.navigationLabels[2]);
                break;
            case 5:
                try {
                    _this.openLastStation(false);
                } catch (Throwable e) {
                    AppLog.traceErrorWithToast(_this, _this.getLogTag(), "onClickTableView", e);
                }
                break;
            case 6:
                _this.onLabelClicked(_this.navigationLabels[1]);
                break;
            case 7:
                _this.onLabelClicked(_this.navigationLabels[1]);
                break;
            case 8:
                // The day overlay's region key wins, and the night overlay's key is used only when
                // the day key is null or empty. Example: day key empty and night key set, so the
                // dialog is created with the night key.
                RegionLoader regionLoader = _this.overlay;
                String regionKey = regionLoader == null ? null : regionLoader.regionKey;
                if (TextUtils.isEmpty(regionKey)) {
                    RegionLoader regionLoader2 = _this.overlayNight;
                    regionKey = regionLoader2 == null ? null : regionLoader2.regionKey;
                }
                if (!TextUtils.isEmpty(regionKey)) {
                    ErrorDialog.create(_this, regionKey);
                }
                // Both keys are cleared whether or not a dialog was shown, and only then are
                // navigation visibility and the buttons refreshed.
                _this.overlay.regionKey = null;
                _this.overlayNight.regionKey = null;
                _this.updateNavigationButtonVisibility();
                _this.refreshButtons();
                break;
            case 9:
                AirQualityActivityMap _this2 = activity;
                try {
                    // Starts the activity class held in AirSettings.configActivity; refreshAds
                    // runs only if that start did not throw.
                    BsvActivity.startActivityInternal(_this2, AirSettings.getInstance(_this2).configActivity, null, null, null, 0, null, 0);
                    _this2.refreshAds();
                } catch (Throwable e) {
                    AppLog.traceErrorWithToast(_this2, _this2.getLogTag(), "onClickSetting", e);
                }
                break;
            case 10:
                try {
                    app.search.SearchHelper.startSearch(_this);
                } catch (Throwable e) {
                    AppLog.traceErrorWithToast(_this, _this.getLogTag(), "onClickSearch", e);
                }
                break;
            case 11:
                try {
                    _this.onClickShare();
                } catch (Throwable e) {
                    AppLog.traceErrorWithToast(_this, _this.getLogTag(), "onClickShare", e);
                }
                break;
            default:
                _this.zoomMap(true);
                break;
        }
    }
}
