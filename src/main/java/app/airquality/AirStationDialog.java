/*
 * Shows one air-quality station as a small floating dialog over the map activity, placed next to
 * the tapped map point. create dismisses the previously shown instance, records the station key
 * and tap position in map preferences, and shows the new fragment. The static current field tracks
 * the started instance from onStart until onStop. populateViews wires click listeners and
 * positions the window. refresh reloads settings, repositions the window, recolors labels whose
 * color changed, and switches between the forecast views and a status and progress view.
 * loadSettings picks the widget type and menu state, which select the width and height resources
 * that updatePosition uses.
 */
package app.airquality;

import app.dialog.AppLog;
import app.dialog.BaseDialogFragment;
import app.dialog.BsvActivity;
import app.dialog.DialogNav;
import app.dialog.BsvStorage;
import app.map.GeoPoint;
import app.map.MapPreferences;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galrarel.bsvairqualitylib.AirDaysView;
import com.galrarel.bsvairqualitylib.AirQualityActivityMap;
import com.galrarel.bsvairqualitylib.AirViewBase;

public class AirStationDialog extends BaseDialogFragment {
    public static final int DEFAULT_TYPE = 0;
    /**
     * The started dialog, set in onStart and cleared in onStop; create compares its station with
     * the new one to avoid reopening the same station.
     */
    public static AirStationDialog current;
    /**
     * Dimension resource id for the window height; 0 leaves the window's own height unchanged in
     * updatePosition.
     */
    public int heightRes = 0;
    /**
     * Preference key under which create stores the station key and onDismiss writes null; an empty
     * value falls back to the same literal.
     */
    public String dialogKey = "stationDialog";
    /**
     * Copy of the layout last applied to the window; null makes the next updatePosition apply its
     * layout unconditionally.
     */
    public WindowManager.LayoutParams lastParams = null;
    public int widthRes = R.dimen.app_mapDialogHeight;
    public com.galrarel.bsvairqualitylib.AirQualityActivityMap map;
    public GeoPoint station;
    public Point position;
    public boolean showMenu = false;

    /**
     * 0 shows the AirDaysView, 3 the three-day view and 1 the one-day view; set by loadSettings.
     */
    public int widgetType = 0;
    /**
     * Set once a loaded station has a non-empty name, so the offline save and the AirStationLast
     * write in refresh happen once after each populateViews.
     */
    public boolean stationLoaded = false;
    /**
     * Last colors applied to the labels and the top panel; refresh restyles only when the stored
     * color differs, and since both start at 0 a stored color of 0 is not applied on the first
     * refresh.
     */
    public int textColor = 0;
    public int backgroundColor = 0;

    public AirStationDialog() {
        super(R.layout.air_station_dialog);
        setStyle(STYLE_NO_TITLE, R.style.app_BsvDialogTransparent);
        // Runs before the fragment is attached, when getContext() returns null; refresh loads the
        // settings again later.
        loadSettings();
    }

    public static AirStationDialog create(com.galrarel.bsvairqualitylib.AirQualityActivityMap map, GeoPoint station, Point position) {
        // A null station yields null and shows nothing.
        if (station == null) {
            AppLog.trace("BsvGeoPointDialog", "create wrong params");
            return null;
        }

        try {
            // A station whose key matches the station of the dialog already shown is not reopened;
            // the call returns null and the existing dialog stays.
            if (station.hasSameKey(current == null ? null : current.station)) {
                AppLog.trace("BsvGeoPointDialog", "create stop. The same station already is visible. " + station.getKeyNoNull());
                return null;
            }
            AirStationDialog dialog = new AirStationDialog();
            AppLog.trace("BsvGeoPointDialog", "create " + station.toString());
            // current is cleared before the old dialog is dismissed; a dismiss failure is only
            // logged and the new dialog is still shown.
            if (current != null) {
                AirStationDialog c = current;
                current = null;
                try {
                    c.dismiss();
                } catch (Throwable e) {
                    AppLog.traceError("BsvGeoPointDialog", "dismiss Last", e);
                }
            }

            // The tap position is stored only when given; with a null position updatePosition
            // centers the dialog.
            if (position != null) {
                MapPreferences.getInstance(map).putInt("DialogX", position.x);
                MapPreferences.getInstance(map).putInt("DialogY", position.y);
            }
            BsvStorage preferences = MapPreferences.getInstance(map);
            String key = dialog.dialogKey;
            // onDismiss writes null under this same key.
            preferences.putString(TextUtils.isEmpty(key) ? "stationDialog" : key, station.key);
            dialog.map = map;
            dialog.position = position;
            dialog.station = station;
            // A refresh of the station data starts before the dialog is shown.
            station.refreshFromInternet(map, false, null);

            dialog.show(map.getSupportFragmentManager(), "BsvGeoPointDialog");

            // Marks the station selected and flags it for redraw; onStart does the same if this
            // step is skipped, and onStop undoes it.
            if (!station.selected) {
                station.selected = true;
                station.needsUpdate = true;
            }
            return dialog;
        } catch (Throwable t) {
            AppLog.traceErrorWithToast(map, "BsvGeoPointDialog", "create", t);
            return null;
        }
    }

    @Override
    public final void refresh() {
        // Without a map, as after onStop, no network refresh starts, but the views below are still
        // updated.
        if (station != null && map != null)
            station.refreshFromInternet(map, false, null);
        super.refresh();
        try {
            loadSettings();
            // Settings are reloaded first because widthRes and heightRes, which updatePosition
            // reads, depend on widgetType and showMenu.
            updatePosition(getDialog());
            if (station == null)
                return;
            AirStation airStation = (AirStation) station;

            AirDaysView d = (AirDaysView) findView(R.id.dialog_view);
            // The AirDaysView receives the station only in widget type 0.
            if (d != null && widgetType == 0) {
                d.setAirStation(airStation);
            }

            // Type 3 fills the three-day view and any other non-zero type the one-day view; type 0
            // leaves b null.
            AirViewBase b = widgetType == 0 ? null : (AirViewBase) findView(widgetType == 3 ? R.id.image3days : R.id.image1days);
            // The color at index 3 styles the labels and buttons below and the one at index 1 the
            // top panel; each is applied only when it differs from the last value.
            int aqColor = BsvStorage.getInstance(getContext()).getColor(getContext(), 3, 0);
            int bkColor = BsvStorage.getInstance(getContext()).getColor(getContext(), 1, 0);

            if (bkColor != this.backgroundColor) {
                this.backgroundColor = bkColor;
                setLabelStyle(R.id.app_top_main_panel, bkColor);
            }

            if (aqColor != this.textColor)
            {
                this.textColor = aqColor;
                setLabelStyle(R.id.button_forecast_full, aqColor);
                setLabelStyle(R.id.app_label_menu, aqColor);

                View tvDescr = findView(R.id.app_label_author);
                if (tvDescr != null && tvDescr instanceof TextView) {
                    ((TextView) tvDescr).setTextColor(aqColor);
                }

                tvDescr = findView(R.id.app_label_line);
                if (tvDescr != null && tvDescr instanceof TextView) {
                    ((TextView) tvDescr).setTextColor(aqColor);
                }

                setLabelStyle(R.id.button_menu, aqColor);
                setLabelStyle(R.id.button_store, aqColor);
                setLabelStyle(R.id.content_status_progress, aqColor);
                setLabelStyle(R.id.button_select_widget_location, aqColor);
                setLabelStyle(R.id.button_config_large, aqColor);
                setLabelStyle(R.id.button_forecast_config, aqColor);
                setLabelStyle(R.id.button_select_widget, aqColor);
                setLabelStyle(R.id.button_forecast, aqColor);
                setLabelStyle(R.id.button_forecast_config, aqColor);
                setLabelStyle(R.id.button_config, aqColor);
                setLabelStyle(R.id.button_more, aqColor);
                setLabelStyle(R.id.button_select_location, aqColor);
            }

            if (b != null) {
                int bk;
                // With the menu shown the widget view gets the light green background, or -1 when
                // no context is attached; otherwise its background is transparent.
                if (showMenu) {
                    Context context = getContext();
                    bk = context == null ? -1 : context.getColor(R.color.app_green_light);
                } else {
                    bk = Color.TRANSPARENT;
                }
                b.setColorBK(bk);
                b.setAirDay(airStation.getFirstAqiGroup());
                b.setWidgetID(0);
                b.setMaterialType(AirSettings.getInstance(getContext()).getMaterial(0));
            }

            String statusText = airStation.statusText;
            boolean loading = airStation.isTemporary();
            // A loaded station shows the forecast view for its widgetType and hides the status
            // text and progress; otherwise the status view replaces all forecast views.
            if (airStation.isLoaded()) {
                String n = airStation.getName();
                View v = findView(R.id.app_label_author);
                if (v != null && v instanceof TextView)
                    ((TextView) v).setText(n == null ? "" : n);

                // The first time a loaded station has a name, it is saved to the offline
                // collection and its key stored as AirStationLast; stationLoaded stops this from
                // repeating on later refreshes.
                if (!TextUtils.isEmpty(n) && !stationLoaded) {
                    stationLoaded = true;
                    OfflineStationCollection.getOfflineInstance(getContext()).addAndSave(getContext(), airStation, false);
                    AirSettings.getInstance(getContext()).putString("AirStationLast", airStation.key);
                }

                setVisibility(R.id.content_status_text, View.GONE);
                setVisibility(R.id.dialog_view, widgetType == 0 ? View.VISIBLE : View.INVISIBLE);
                setVisibility(R.id.image3days, widgetType == 3 ? View.VISIBLE : View.INVISIBLE);
                setVisibility(R.id.image1days, widgetType == 1 ? View.VISIBLE : View.INVISIBLE);
                setVisibility(R.id.content_status_progress, View.INVISIBLE);

                // The widget view is redrawn only on the first loaded refresh after creation;
                // creating stays false afterwards.
                if (creating && b != null)
                    b.refreshWidget();

                creating = false;
            } else {
                // While the station is temporary, the author label shows the updating text with
                // loading dots and the progress indicator is visible.
                if (loading) {
                    String r = getResources().getString(R.string.app_updating);
                    r = DialogNav.addLoadingDots(r);
                    setText3(R.id.app_label_author, r);
                } else
                    setText3(R.id.app_label_author, airStation.getName());

                setVisibility(R.id.content_status_progress, loading ? View.VISIBLE : View.INVISIBLE);

                // With no status text and nothing loading, the offline message is shown with every
                // "99" in it replaced by "no data"; otherwise the station's status text is shown,
                // even when it is empty during loading.
                setText3(R.id.content_status_text, (TextUtils.isEmpty(statusText) && !loading) ? getString(R.string.app_offline_message_content).replace("99", "no data") : statusText);
                setVisibility(R.id.content_status_text, View.VISIBLE);
                setVisibility(R.id.dialog_view, View.INVISIBLE);
                setVisibility(R.id.image3days, View.INVISIBLE);
                setVisibility(R.id.image1days, View.INVISIBLE);
            }

            BsvActivity.setTextSizeSafe(findView(R.id.app_label_author), AirSettings.getInstance(getContext()).getTextSize(0));

            // selected is true when the map has a non-zero selectedStation; it hides the menu
            // button and the extra buttons and shows the select-location button.
            boolean selected = (map != null) && (map.selectedStation != 0) && (map.selectedStation != 0);
            // loadSettings forces showMenu on when a station is selected, so showMore is false in
            // that case and true only for an enabled menu with no selection.
            boolean showMore = showMenu && !selected;

            setVisibility(R.id.button_select_widget_location, showMore ? View.VISIBLE : View.INVISIBLE);
            setVisibility(R.id.button_menu, (!selected && !showMenu) ? View.VISIBLE : View.INVISIBLE);

            setVisibility(R.id.button_forecast_full, showMenu ? View.VISIBLE : View.INVISIBLE);
            setVisibility(R.id.app_label_author, showMenu ? View.VISIBLE : View.GONE);

            setVisibility(R.id.button_config, showMore ? View.VISIBLE : View.GONE);
            // Of the three widget buttons only the one matching widgetType 0, 3 or 1 appears; any
            // other type shows none.
            setVisibility(R.id.button_select_widget, showMore && widgetType == 0 ? View.VISIBLE : View.GONE);
            setVisibility(R.id.button_forecast_config, showMore && widgetType == 3 ? View.VISIBLE : View.GONE);
            setVisibility(R.id.button_forecast, showMore && widgetType == 1 ? View.VISIBLE : View.GONE);
            setVisibility(R.id.button_more, showMore ? View.VISIBLE : View.GONE);
            setVisibility(R.id.button_settings, showMore ? View.VISIBLE : View.GONE);
            setVisibility(R.id.button_select_location, selected ? View.VISIBLE : View.GONE);

            setVisibility(R.id.button_config_large, showMenu ? View.VISIBLE : View.GONE);

            // The top panel is hidden only when the menu is off and a widget view, type other than
            // 0, is in use.
            setVisibility(R.id.app_top_main_panel, (!showMenu && widgetType != 0) ? View.INVISIBLE : View.VISIBLE);
        } catch (Throwable t) {
            AppLog.traceError("AirDialog", "refresh", t);
        }
    }

    // Places the dialog beside the tapped point of the map, on the side with more room.
    public final void updatePosition(Dialog newDialog) {
        // Returns silently when any input is missing. An iconRes of 0 also returns, because
        // iconRes is read as a dimension resource id for the vertical offset.
        if (widthRes == 0) return;
        if (map == null) return;
        if (station == null) return;
        Dialog d = newDialog;
        if (d == null)
            return;
        try {
            final float width = getContext().getResources().getDimension(widthRes);
            float height = 0;
            if (heightRes != 0)
                height = getContext().getResources().getDimension(heightRes);

            Window w = d.getWindow();
            WindowManager.LayoutParams p = w == null ? null : w.getAttributes();

            View mp = map.mapView;

            int iconRes = station.iconRes;

            if (width <= 0 || w == null || p == null || mp == null || iconRes == 0)
                return;

            // value, half the center-offset dimension, moves the dialog sideways away from the
            // tapped point; dialogHeight, read from the station's iconRes, raises a
            // bottom-anchored dialog that far above it.
            int value = (int) getContext().getResources().getDimension(R.dimen.app_offsetDialogCenter) / 2;
            int dialogHeight = (int) getContext().getResources().getDimension(iconRes);

            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

            // A position outside the screen or on its edge is ignored, and the dialog is anchored
            // to the screen center with BOTTOM and LEFT gravity.
            boolean fineTune = position != null;
            if (position != null && dm != null) {
                if (position.x <= 0 || position.x >= dm.widthPixels || position.y <= 0 || position.y >= dm.heightPixels)
                    fineTune = false;
            }

            int top = mp.getTop();
            int left = mp.getLeft();
            int pX = (fineTune && position != null) ? position.x : dm.widthPixels / 2;
            int pY = (fineTune && position != null) ? position.y : dm.heightPixels / 2;
            // The map view's left and top offsets are added after the range check, so that check
            // applies to the raw position.
            pX += left;
            pY += top;

            boolean topDialog = (fineTune && dm != null && pY < dm.heightPixels / 2);
            boolean leftDialog = (fineTune && dm != null && pX > dm.widthPixels / 2);

            // Example on a 1080x1920 screen with the map at 0,0, value 20 and dialogHeight 60: a
            // tap at 800,400 lies in the upper half (400 < 960) and right half (800 > 540), so
            // gravity is TOP and RIGHT with x = 1080 - 800 + 20 = 300 and y = 400. A tap at
            // 200,1500 gives BOTTOM and LEFT with x = 220 and y = 1920 - 1500 + 60 = 480.
            p.gravity = (topDialog ? Gravity.TOP : Gravity.BOTTOM) | (leftDialog ? Gravity.RIGHT : Gravity.LEFT);

            int endX = leftDialog ? dm.widthPixels - pX + value : pX + value;
            int endY = topDialog ? pY : dm.heightPixels - pY + dialogHeight;

            p.x = endX;
            p.y = endY;

            // Width and height are clamped to the screen size; a height of 0, from heightRes 0,
            // keeps the window's current height.
            int newWidth = (width > 0) ? (int) (width < dm.widthPixels ? width : dm.widthPixels) : p.width;
            int newHeight = (height > 0) ? (int) (height < dm.heightPixels ? height : dm.heightPixels) : p.height;

            p.width = newWidth;
            p.height = newHeight;

            // The window is updated and made transparent only when position, gravity or size
            // changed since the last applied layout; otherwise the method returns early.
            if (lastParams == null || lastParams.x != p.x || lastParams.y != p.y || lastParams.gravity != p.gravity || lastParams.width != p.width || lastParams.height != p.height) {
                w.setAttributes(p);
                // A copy, since p is the window's own object and is changed in place next time.
                lastParams = new WindowManager.LayoutParams();
                lastParams.copyFrom(p);
            } else {
                return;
            }
            
            makeWindowTransparent();
        } catch (Throwable t) {
            AppLog.traceError("AirDialog", "setDialogPosition", t);
        }
    }

    public final void loadSettings() {
        // The widget type comes from the stored setting for id 0, default 1.
        widgetType = AirSettings.getInstance(getContext()).getInt(BsvStorage.appendId(0, "WidgetAirQualityType"), 1);
        boolean showMore = false;
        // A map with a selected station forces the menu on; otherwise DialogMenuOnOff decides,
        // default true.
        if ((map != null) && (map.selectedStation != 0) && (map.selectedStation != 0))
            showMore = true;
        else
            showMore = AirSettings.getInstance(getContext()).getBoolean("DialogMenuOnOff", true);

        showMenu = showMore;
        // Type 1 uses the large width, and only type 1 with the menu off uses the short height;
        // every other combination uses the tall one.
        widthRes = widgetType != 1 ? R.dimen.app_mapDialogHeight : R.dimen.app_mapDialogHeightLarge;

        if (!showMore && widgetType == 1)
            heightRes = R.dimen.app_mapDialogHeight0;
        else
            heightRes = R.dimen.app_mapDialogHeightLarge2;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // When dismissed is already set, the stored station key is left in place; otherwise null
        // is written under the key that create filled.
        if (dismissed)
        {
            AppLog.trace("AirDialog", "onDismiss will NOT erase StationDialog. Already stopped.");
        } else {
            AppLog.trace("AirDialog", "onDismiss will erase StationDialog");
            BsvStorage preferences = MapPreferences.getInstance(getContext());
            preferences.putString(TextUtils.isEmpty(dialogKey) ? "stationDialog" : dialogKey, null);
        }

        super.onDismiss(dialog);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Clearing lastParams makes the next updatePosition apply its layout even when the values
        // match those from before the stop.
        lastParams = null;
        current = this;
        if (station != null && !station.selected) {
            station.selected = true;
            station.needsUpdate = true;
        }
    }

    @Override
    public final void onStop() {
        // Dropping the map makes later refresh calls on this instance skip the network refresh,
        // and makes updatePosition return at once, because only create ever sets map.
        map = null;
        if (station != null && station.selected) {
            station.selected = false;
            station.needsUpdate = true;
        }
        current = null;
        super.onStop();
    }

    @Override
    public final String getLogTag() {
        return "AirDialog";
    }

    @Override
    public final void populateViews() {
        super.populateViews();
        // Cleared so the newly created window gets its position applied.
        lastParams = null;
        try {
            updatePosition(getDialog());
            if (station != null && map != null)
                station.refreshFromInternet(map, false, null);
        } catch (Throwable t) {
            AppLog.traceError("AirDialog", "onCreateDialog", t);
        }

        try {
            // Reset so that the first refresh with a loaded name saves the station again.
            stationLoaded = false;
            AirStation airStation = (AirStation) station;
            // Each view present in the layout gets an AirDialogClickListener with its own action
            // code; missing views are skipped.
            if (findView(R.id.app_label_author) != null)
                findView(R.id.app_label_author).setOnClickListener(new AirDialogClickListener(this, 3));
            if (findView(R.id.app_label_menu) != null)
                findView(R.id.app_label_menu).setOnClickListener(new AirDialogClickListener(this, 4));
            if (findView(R.id.button_config) != null)
                findView(R.id.button_config).setOnClickListener(new AirDialogClickListener(this, 5));
            if (findView(R.id.image3days) != null)
                findView(R.id.image3days).setOnClickListener(new AirDialogClickListener(this, 6));
            if (findView(R.id.image1days) != null)
                findView(R.id.image1days).setOnClickListener(new AirDialogClickListener(this, 7));
            if (findView(R.id.button_select_widget) != null)
                findView(R.id.button_select_widget).setOnClickListener(new AirDialogClickListener(this, 8));
            if (findView(R.id.button_forecast) != null)
                findView(R.id.button_forecast).setOnClickListener(new AirDialogClickListener(this, 9));
            if (findView(R.id.button_forecast_config) != null)
                findView(R.id.button_forecast_config).setOnClickListener(new AirDialogClickListener(this, 10));
            if (findView(R.id.button_store) != null)
                findView(R.id.button_store).setOnClickListener(new AirDialogClickListener(this, 11));
            if (findView(R.id.button_more) != null)
                findView(R.id.button_more).setOnClickListener(new AirDialogClickListener(this, 0));
            if (findView(R.id.content_status_text) != null)
                findView(R.id.content_status_text).setOnClickListener(new AirDialogClickListener(this, 1));
            if (findView(R.id.button_select_location) != null)
                findView(R.id.button_select_location).setOnClickListener(new AirDialogClickListener(this, 2));

            // Only these views get touch listeners; the author label, status text, both widget
            // views and the select-location button get click listeners only.
            attachTouchListener(R.id.button_more);
            attachTouchListener(R.id.button_store);
            attachTouchListener(R.id.app_label_menu);
            attachTouchListener(R.id.button_config);
            attachTouchListener(R.id.button_select_widget);
            attachTouchListener(R.id.button_forecast);
            attachTouchListener(R.id.button_forecast_config);

            AppLog.trace("AirDialog", "onCreate airStation" + (airStation == null ? "null" : airStation.toString()));
        } catch (Throwable t) {
            AppLog.traceError("AirDialog", "onCreate", t);
        }
    }
}
