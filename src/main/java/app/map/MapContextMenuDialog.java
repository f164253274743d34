/*
 * Runs the long-press context menu of the map screen. populateViews writes the header texts, binds
 * each menu view to a MenuClickListener with a numeric action code, and then calls refresh.
 * refresh shows or hides items depending on three things: whether a "LocationHere" point is stored
 * in MapPreferences, whether that point differs from the tapped location, and canShowAds().
 * setCurrentLocation and openSettings are the operations the listeners call back into. The public
 * fields location and activityMap are read here but never assigned, so the caller fills them.
 */
package app.map;

import app.dialog.AdBanner;
import app.dialog.AppLog;
import handlers.BannerClickListener;
import app.dialog.BaseDialogFragment;
import app.dialog.DialogNav;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.galrarel.airquality.AirApplication;
import com.galrarel.bsvairqualitylib.AirQualityActivityMap;
import com.galrarel.bsvairqualitylib.R;
import com.google.android.gms.maps.model.LatLng;

/**
 * Context menu dialog of the {@link AirQualityActivityMap}.
 */
public final class MapContextMenuDialog extends BaseDialogFragment {

    private static final String TAG = "BsvMapDialogContextMenu";
    public static final int DEFAULT_VALUE = 0;
    /**
     * These three fields cache the state that the last completed visibility pass was built from;
     * hasRefreshed starts false, so the first refresh always applies.
     */
    public boolean lastLocationPermission;
    public boolean lastHasLocation;
    public boolean hasRefreshed;
    public LatLng location;
    public AirQualityActivityMap activityMap;

    public MapContextMenuDialog(int resourceId) {
        super(resourceId);
    }

    @Override
    public void refresh() {

        // Copies the public field once, so every comparison below uses the same value.
        final LatLng lLocation = location;

        super.refresh();

        try {

            // canShowAds() serves as the permission flag in the cache and also picks the label of
            // menuAskPermission.
            final boolean lLocationPermission = canShowAds();
            final LatLng lLocationHere = MapPreferences.getInstance(getContext()).getLatLng("LocationHere");
            final boolean lHasLocation = lLocationHere != null;
            // The cache key holds only the two flags, so a second call with an unchanged
            // permission flag and unchanged stored-home presence returns here, even if location
            // was reassigned in between.
            if (hasRefreshed && (lastLocationPermission == lLocationPermission) && (lastHasLocation == lHasLocation))
                return;
            lastLocationPermission = lLocationPermission;
            lastHasLocation = lHasLocation;
            hasRefreshed = true;

            // hasOther is true only when both points exist and differ in latitude or longitude,
            // using exact double comparison. For example, (1.0, 2.0) against (1.0, 2.0000001)
            // counts as different.
            boolean hasOther = (lLocationHere != null) && (lLocation != null);
            if (hasOther && (lLocationHere != null) && (lLocation != null)) {
                hasOther = (lLocation.latitude != lLocationHere.latitude) || (lLocation.longitude != lLocationHere.longitude);
            }

            // The three pollutant items appear only for a tapped point that differs from the
            // stored one; menuAddHome is hidden in every case.
            setVisibility(R.id.menuAskForecastPM10, hasOther ? View.VISIBLE : View.GONE);
            setVisibility(R.id.menuAddHome, View.GONE);
            setVisibility(R.id.menuAskForecastPM25, (hasOther) ? View.VISIBLE : View.GONE);
            setVisibility(R.id.menuAskForecastO3, (hasOther) ? View.VISIBLE : View.GONE);

            // With a stored point equal to the tapped one, menuAskForecast and menuAddOther show
            // and menuAskForecastOther and menuAddLocation hide. With no stored point,
            // menuAskForecastOther and menuAddLocation show instead.
            setVisibility(R.id.menuAskForecast, (lHasLocation && (!hasOther)) ? View.VISIBLE : View.GONE);
            setVisibility(R.id.menuAskForecastOther, (lHasLocation && (!hasOther)) ? View.GONE : View.VISIBLE);
            setVisibility(R.id.menuAddLocation, (lHasLocation) ? View.GONE : View.VISIBLE);
            setVisibility(R.id.menuAddOther, (lHasLocation) ? View.VISIBLE : View.GONE);

            ((TextView) findView(R.id.menuAskPermission)).setText(lLocationPermission ? getString(R.string.menu_application_settings) : getString(R.string.app_label));

            // These items are hidden on every pass, regardless of the flags.
            setVisibility(R.id.menuChat, View.GONE);
            setVisibility(R.id.menuSendTestMessage, View.GONE);
            setVisibility(R.id.menuSendEmail, View.GONE);
        } catch (Throwable e) {
            // The cached flags were already updated above, so an exception thrown partway through
            // this block is only logged.
            AppLog.traceError(TAG, "refresh", e);
        }
    }

    public void openSettings() {
        // activityMap may be null; in that case there is no banner and the else branch below uses
        // the dialog's own context.
        final AdBanner lAdBanner = (activityMap == null) ? null : activityMap.ads;
        // When not purchased and a banner exists, the banner label's action (the offer to remove
        // the ads) takes over and nothing else runs.
        if (!canShowAds() && lAdBanner != null) {
            final BannerClickListener lHandler = new BannerClickListener(3, lAdBanner, activityMap);
            if (lHandler != null)
                lHandler.onClick(null);
            return;
        }

        // DialogNav.runPlayMarket is reached through the activity only when its Application is an
        // AirApplication; otherwise nothing happens.
        final Activity lActivity = activityMap;
        if (lActivity != null) {
            Application application = lActivity.getApplication();
            if (application != null) {
                AirApplication airApplication = (application instanceof AirApplication) ? (AirApplication) application : null;
                if (airApplication != null)
                    DialogNav.runPlayMarket(airApplication);
            }
        } else {
            DialogNav.runPlayMarket(getContext());
        }
    }

    /**
     * remove=true stores null under "LocationHere", and false stores the tapped location. The
     * preference is written first so that the activity's setCurrentLocation and the following
     * refresh both read the new value.
     */
    public void setCurrentLocation(boolean remove) {
        MapPreferences.getInstance(getContext()).putLatLng("LocationHere", remove ? null : location);
        try {
            // A failure while notifying the active map screen is only logged, and the dialog is
            // still refreshed and dismissed.
            if (AirQualityActivityMap.activeInstance != null) {
                AirQualityActivityMap.activeInstance.setCurrentLocation();
            }
        } catch (Throwable e) {
            AppLog.traceError("BsvActivityMap", "setCurrentLocation", e);
        }

        refresh();
        dismiss();
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void populateViews() {
        // Copies the public field once so the header text uses a single value.
        final LatLng lLocation = location;
        super.populateViews();

        try {
            AppLog.trace(TAG, "onCreateDialog");
            if (lLocation != null) {
                ((TextView) findView(R.id.menuHeader)).setText(getString(R.string.locationHere) + ": " + GeoPoint.formatLatLng(lLocation));
            }
            // When a stored point exists, the text of menuAskForecastPM25 is replaced by the home
            // label and the stored coordinates.
            final LatLng lLocationHere = MapPreferences.getInstance(getContext()).getLatLng("LocationHere");
            if (lLocationHere != null) {
                ((TextView) findView(R.id.menuAskForecastPM25)).setText(getString(R.string.map_home) + ": " + GeoPoint.formatLatLng(lLocationHere));
            }

            // Each code selects a case in MenuClickListener.onClick. A label and its icon share
            // the same behavior through paired codes: 10/14, 11/15, 12/16 and 13/17.
            findView(R.id.menuSendTestMessage).setOnClickListener(new MenuClickListener(this, 0));
            findView(R.id.menuAskForecastPM25).setOnClickListener(new MenuClickListener(this, 1));
            findView(R.id.menuAskForecastPM10).setOnClickListener(new MenuClickListener(this, 2));
            findView(R.id.menuAddHome).setOnClickListener(new MenuClickListener(this, 3));

            findView(R.id.menuHeader).setOnClickListener(new MenuClickListener(this, 4));
            findView(R.id.menuAskForecast).setOnClickListener(new MenuClickListener(this, 5));
            findView(R.id.menuAskForecastOther).setOnClickListener(new MenuClickListener(this, 6));
            findView(R.id.menuRemoveLocation).setOnClickListener(new MenuClickListener(this, 7));
            findView(R.id.menuAddLocation).setOnClickListener(new MenuClickListener(this, 8));

            findView(R.id.menuAddOther).setOnClickListener(new MenuClickListener(this, 9));
            findView(R.id.menuSendTechnicalReport).setOnClickListener(new MenuClickListener(this, 10));

            findView(R.id.menuAskPermission).setOnClickListener(new MenuClickListener(this, 11));
            findView(R.id.menuStorage).setOnClickListener(new MenuClickListener(this, 12));

            findView(R.id.menuForum).setOnClickListener(new MenuClickListener(this, 13));

            findView(R.id.menuSendTechnicalReportIcon).setOnClickListener(new MenuClickListener(this, 14));
            findView(R.id.menuAskPermissionIcon).setOnClickListener(new MenuClickListener(this, 15));
            findView(R.id.menuStorageIcon).setOnClickListener(new MenuClickListener(this, 16));
            findView(R.id.menuForumIcon).setOnClickListener(new MenuClickListener(this, 17));

            findView(R.id.menuCancel).setOnClickListener(new MenuClickListener(this, 18));

            // refresh runs after the listeners are bound, so visibility is applied to fully wired
            // views.
            refresh();

        } catch (Throwable e) {
            // Unlike refresh, a failure here is also shown to the user as a toast.
            AppLog.traceErrorWithToast(this.getActivity(), TAG, "onCreateDialog", e);
        }
    }


}
