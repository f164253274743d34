/*
 * Connects activity-level callbacks of one BsvActivity to the app's station and storage code, so a
 * single object handles ad refreshes, share results, station events, theme toggles and window
 * insets for the activity given to the constructor. Station events first record the station in
 * both the online and offline station collections. They are then routed by the activity's runtime
 * type to the map, table or widget-config screen. Switching to the dark theme removes stored
 * colors and then calls onAdsReady. Inset changes are stored on the activity and passed to its ad
 * banner. The listener keeps no state besides the activity reference.
 */
package app.airquality;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import app.dialog.ActionCallback;
import app.dialog.AdBanner;
import app.dialog.AppLog;
import app.dialog.BsvActivity;
import app.dialog.BsvStorage;
import app.dialog.EventListener;
import app.dialog.OnToggleListener;
import app.dialog.ShareCallback;
import app.map.GeoStationCollection;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.galrarel.airquality.AirApplication;
import com.galrarel.bsvairqualitylib.AirQualityActivityConfig;
import com.galrarel.bsvairqualitylib.AirQualityActivityMap;
import com.galrarel.bsvairqualitylib.AirQualityActivityTable;

public final class AirActivityListener implements EventListener, OnApplyWindowInsetsListener, ActionCallback, OnToggleListener, ShareCallback {

    public final BsvActivity activity;

    public AirActivityListener(BsvActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
        activity.refreshAds();
    }

    @Override
    public void onShareResult(String packName, String text, boolean ok) {
        if (ok) {
            BsvStorage storage = BsvStorage.getInstance(null);
            // The chained assignment sets the in-memory cache and the stored PurchaseRewardTime to
            // the same moment, 90,000,000 ms (25 hours) after now; a failed share (ok false)
            // changes nothing and shows no toast.
            storage.putLong("PurchaseRewardTime", storage.purchaseRewardTimeCache = System.currentTimeMillis() + 90000000L);
            String shareText = AirApplication.loadString(R.string.app_sharekBonus);
            Toast.makeText(activity, shareText, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onEvent(int type, String s, String senderId, Object parent) {
        // Only an AirStation parent counts as a station to show; a null or other parent leaves
        // toShow null, and the event then falls back to the key in s.
        AirStation toShow = null;
        if (parent != null && parent instanceof AirStation) {
            toShow = (AirStation) parent;
        }

        BsvActivity a = activity;

        // The station is added to the online collection and saved in the offline one before any
        // screen sees it, so the branches below can find it by key.
        if (toShow != null) {
            OfflineStationCollection.getOnlineInstance().addStation(toShow, false, null);
            OfflineStationCollection.getOfflineInstance(a).addAndSave(a, toShow, false);
        }

        // The branch is chosen by the activity's runtime type; an activity of none of these three
        // types only gets the collection updates above, and with neither a station nor a non-empty
        // key no screen is touched.
        if (a instanceof com.galrarel.bsvairqualitylib.AirQualityActivityMap) {
            com.galrarel.bsvairqualitylib.AirQualityActivityMap c = (com.galrarel.bsvairqualitylib.AirQualityActivityMap) a;
            if (toShow != null) {
                c.setStationVisible(toShow);
            } else if (!TextUtils.isEmpty(s)) {
                c.setStationVisible(OfflineStationCollection.getOnlineInstance().getStation(c, s, true));
            }
        } else if (a instanceof AirQualityActivityTable) {
            AirQualityActivityTable c = (AirQualityActivityTable) a;
            if (toShow != null) {
                c.handleNewStation(toShow);
            } else if (!TextUtils.isEmpty(s)) {
                // Here the key is resolved through the offline collection, while the map branch
                // above resolves it through the online one.
                c.handleNewStation((AirStation) OfflineStationCollection.getOfflineInstance(c).getStation(c, s, true));
            }
        } else if (a instanceof AirQualityActivityConfig) {
            AirQualityActivityConfig c = (AirQualityActivityConfig) a;
            if (toShow != null) {
                // For the widget config screen the station is saved again with the flag set to
                // true, then its key, when non-empty, is stored as the station of this config's
                // widgetId.
                OfflineStationCollection.getOfflineInstance(c).addAndSave(c, toShow, true);
                String k = toShow.key;
                if (!TextUtils.isEmpty(k)) {
                    OfflineStationCollection.getOnlineInstance();
                    GeoStationCollection.saveWidgetStation(c, k, c.widgetId);
                    c.refreshAds();
                }
            } else if (!TextUtils.isEmpty(s)) {
                if (!TextUtils.isEmpty(s)) {
                    OfflineStationCollection.getOnlineInstance();
                    GeoStationCollection.saveWidgetStation(c, s, c.widgetId);
                    c.refreshAds();
                }
            }
        }
        // Reports the event as handled whichever branch ran.
        return true;
    }

    @Override
    public void onToggle(boolean darkTheme) {
        // Only a switch to the dark theme clears colors; switching the other way does nothing, not
        // even the onAdsReady call.
        if (!darkTheme) {
            return;
        }
        BsvActivity a = activity;
        BsvStorage storage = BsvStorage.getInstance(a);
        int widgetId = a.widgetId;
        SharedPreferences preferences = storage.preferences;
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Drop every stored color, for the app and for the widget when there is one.
                int i = 0;
                try {
                    // Covers indices 0 through 63, 64 in all, removing two keys per index, or four
                    // when widgetId is non-zero.
                    for (; i <= 63; i++) {
                        editor.remove(BsvStorage.colorKey(widgetId, i, false, true));
                        editor.remove(BsvStorage.colorKey(widgetId, i, false, false));
                        if (widgetId != 0) {
                            editor.remove(BsvStorage.colorKey(widgetId, i, true, true));
                            editor.remove(BsvStorage.colorKey(widgetId, i, true, false));
                        }
                    }
                    editor.apply();
                } catch (Throwable t) {
                    AppLog.traceError("BsvStorage", "removeColors", t);
                }
            }
        }
        a.onAdsReady();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets statusBar = insets.getInsets(519);
        // The insets are kept in the activity's adCallback field and handed to the banner when one
        // exists; refreshAds runs either way.
        activity.adCallback = statusBar;
        AdBanner ads = activity.ads;
        if (ads != null) {
            ads.setInsets(statusBar);
        }
        activity.refreshAds();
        // Returning CONSUMED stops these insets from being dispatched further to the view's
        // children.
        return WindowInsetsCompat.CONSUMED;
    }
}
