/*
 * Handles taps on the widget-configuration screen by an action code fixed at construction. The
 * same class serves every button, with each instance bound to one code and the
 * AirQualityActivityConfig it acts on. The codes close the config, send a report, open the store,
 * info, forum or share targets, reset ad consent, reset settings or pick a location. Any other
 * code starts a search.
 */
package app.airquality;

import app.dialog.AppLog;
import app.dialog.BsvActivity;
import app.dialog.DialogNav;
import app.dialog.BsvStorage;
import app.dialog.ConfirmDialog;
import app.search.SearchHelper;

import android.text.TextUtils;
import android.view.View;

import com.galrarel.bsvairqualitylib.AirQualityActivityConfig;

public final class ConfigClickListener implements View.OnClickListener {
    public final int action;
    public final AirQualityActivityConfig config;

    public ConfigClickListener(AirQualityActivityConfig activity, int action) {
        this.action = action;
        this.config = activity;
    }

    @Override
    public final void onClick(View v) {
        // Codes 0 and 6 both close the config; any code outside 0 to 9 falls to the default
        // search.
        switch (action) {
            case 0:
                config.closeWidgetConfig();
                break;
            case 1:
                AppLog.sendTechnicalReport(config, "From settings", null);
                break;
            case 2:
                DialogNav.runPlayMarket(config);
                break;
            case 3:
                // The info link comes from the AirQualityInfoUrl setting, with a built-in default
                // link when that setting is unset.
                DialogNav.openUrl(this.config, AirSettings.getInstance(this.config).getString("AirQualityInfoUrl", "https://en.wikipedia.org/wiki/Air_quality_index"));
                break;
            case 4:
                DialogNav.openForum(config);
                break;
            case 5:
                String url = DialogNav.getWebMarketUrl(this.config);
                String text = AirSettings.getInstance(this.config).getAppName(this.config);
                DialogNav.shareBitmap(this.config, null, null, url, text);
                break;
            case 6:
                config.closeWidgetConfig();
                break;
            case 7:
                // Nothing is reset when ads exist and personalised ads were already chosen;
                // otherwise the consent values are reset and the config closes only if the ads
                // activity started.
                if (config.ads != null && config.personalisedAdsChosen)
                    break;
                BsvStorage storage = BsvStorage.getInstance(null);
                AppLog.trace("BsvStorage", "adsPesronalisedReset");
                storage.putLong("AdsPesronalised", 1L);
                storage.putLong("ConsentTime", 0L);
                if (BsvActivity.startAdsActivity(config))
                    config.finish();
                break;
            case 8:
                resetSettings();
                break;
            case 9:
                onSelectLocation();
                break;
            default:
                SearchHelper.startSearch(config);
                break;
        }
    }

    private void onSelectLocation() {
        BsvActivity a = this.config;
        String stationName = OfflineStationCollection.getOnlineInstance().getWidgetStationKey(a, a.widgetId);
        int widgetId = a.widgetId;
        String action = null;
        // The widget action is set only for a non-zero widgetId; for the app itself the map opens
        // with a null action but still gets the current station key.
        if (widgetId != 0 && widgetId != 0)
            action = "SelectStationForWidget";
        String intentAction = action;
        BsvActivity.startActivityWithExtras(a, AirSettings.getInstance(a).mapActivity, null, "StationKey", stationName, intentAction, widgetId);
    }

    private void resetSettings() {
        String t = config.getString(R.string.app_settingsResetedtext);
        String t2 = config.getString(R.string.app_restartSystemrequired);
        // The condition always holds, so t2 always gets the ". " prefix. For example, t "Settings
        // reset" and t2 "Restart" give "Settings reset. Restart", an empty t2 gives "Settings
        // reset. " and an empty t gives ". Restart".
        if (!TextUtils.isEmpty(". ")) {
            if (TextUtils.isEmpty(t2))
                t2 = ". ";
            else
                t2 = ". " + t2;
        }
        if (TextUtils.isEmpty(t))
            t = t2;
        else if (!TextUtils.isEmpty(t2))
            t = t + t2;
        // The confirmation uses an AirActivityListener for this config as its callback; the
        // text-size reset below runs in the same call, right after the dialog is created.
        ConfirmDialog.create(this.config, t, null, null, new AirActivityListener(config));
        BsvStorage storage = BsvStorage.getInstance(this.config);
        BsvStorage.getInstance(this.config);
        int widgetId = config.widgetId;
        // Only the text size for this context is set to 12: TextSize_a for the app (widgetId 0),
        // TextSize_w for a widget.
        storage.putInt(widgetId == 0 ? "TextSize_a" : "TextSize_w", 12);
        config.saveOptions();
    }
}
