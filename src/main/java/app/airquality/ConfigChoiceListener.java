/*
 * Turns a picked list position into a stored setting. The option given at construction chooses
 * which setting setPosition writes, the value goes through the shared settings storage, and every
 * branch ends with saveOptions on the config. Two branches also empty the online station
 * collection, and the map-type branch applies the night mode at once. The ShapeTreatment shape and
 * layout overrides do nothing, so setPosition is the only method with an effect.
 */
package app.airquality;

import app.dialog.BsvStorage;
import app.dialog.ShapeTreatment;
import app.map.GeoStationCollection;

import com.galrarel.airquality.AirApplication;
import com.galrarel.bsvairqualitylib.AirQualityActivityConfig;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

public final class ConfigChoiceListener extends ShapeTreatment {
    /**
     * Chooses the branch in setPosition: 0 writes UnitDistanceLength, 1 MapBsvType with
     * NightDayMode, 2 WidgetAirQualityType, 3 AirQualityTypeStation, 4 AirQualityMaterial, and any
     * other value, negative ones included, a text size key.
     */
    public final int option;
    public final AirQualityActivityConfig config;

    public ConfigChoiceListener(AirQualityActivityConfig config, int option) {
        super(0);
        this.option = option;
        this.config = config;
    }

    @Override
    public final void setPosition(int position) {
        switch (option) {
            case 0: { // setUnitDistanceLength
                final AirQualityActivityConfig context = config;
                final BsvStorage s = BsvStorage.getInstance(context);
                // Calling getClass() on s throws NullPointerException if getInstance returned
                // null, before any value is written.
                s.getClass();
                // The static field is updated along with the stored int, so code that reads
                // BsvStorage.unitDistanceLength sees the new unit without reading storage again.
                BsvStorage.unitDistanceLength = position;
                s.putInt("UnitDistanceLength", position);
                context.saveOptions();
                return;
            }
            case 1: { // setNightDayMode
                final AirQualityActivityConfig context = config;
                final AirSettings s = AirSettings.getInstance(context);
                int mode = s.getMapBsvType();
                // When the picked position equals the current map type, nothing is written or
                // applied and only saveOptions runs.
                if (mode != position) {
                    // A negative position is not stored, but it still reaches applyNightMode below
                    // with -1.
                    if (position >= 0) {
                        int nightDayMode = -1;
                        s.cachedBsvMapType = position;
                        s.putInt("MapBsvType", position);
                        // Only positions 7 and 8 map to a night-day mode: 7 gives 1, 8 gives 2,
                        // and every other position gives -1. For example, position 8 stores
                        // MapBsvType 8 and NightDayMode 2.
                        if (position == 7) {
                            nightDayMode = 1;
                        } else if (position == 8) {
                            nightDayMode = 2;
                        }
                        BsvStorage.nightDayMode = nightDayMode;
                        s.putInt("NightDayMode", nightDayMode);
                    }
                    // The mode is derived again here because this step also runs for negative
                    // positions, where the block above is skipped.
                    int nightDayMode2 = -1;
                    if (position == 7) {
                        nightDayMode2 = 1;
                    } else if (position == 8) {
                        nightDayMode2 = 2;
                    }
                    // Applies the derived mode at once, in addition to storing it.
                    AirApplication.applyNightMode(context, nightDayMode2);
                }
                context.saveOptions();
                return;
            }
            case 2: { // setWidgetAirQualityType
                final AirQualityActivityConfig context = config;
                final BsvStorage s = AirSettings.getInstance(context);
                int id = context.widgetId;
                s.getClass();
                // The key includes the widget id, so each widget keeps its own value.
                String key = BsvStorage.appendId(id, "WidgetAirQualityType");
                s.putInt(key, position);
                context.saveOptions();
                return;
            }
            case 3: { // setSelectAirQualityTypeStation
                // The online station collection and its markers are emptied before the new type is
                // stored, so stations loaded for the old type are dropped.
                final GeoStationCollection offlineColl = OfflineStationCollection.getOnlineInstance();
                offlineColl.removeMarkers();
                ((Map) offlineColl.stations).clear();
                final AirQualityActivityConfig context = config;
                final BsvStorage s = AirSettings.getInstance(context);
                int id = context.widgetId;
                s.getClass();
                // RegionLoader reads this key with id 0. A new value there makes its next refresh
                // see changed parameters and request again, even if the visible area has not
                // moved.
                String key = BsvStorage.appendId(id, "AirQualityTypeStation");
                s.putInt(key, position);
                context.saveOptions();
                return;
            }
            case 4: { // setSelectAirQualityMaterial
                // Same reset as for the station type, since RegionLoader's request also includes
                // getMaterial(0).
                final GeoStationCollection offlineColl = OfflineStationCollection.getOnlineInstance();
                offlineColl.removeMarkers();
                ((Map) offlineColl.stations).clear();
                final AirQualityActivityConfig context = config;
                final BsvStorage s = AirSettings.getInstance(context);
                int id = context.widgetId;
                s.getClass();
                String key = BsvStorage.appendId(id, "AirQualityMaterial");
                s.putInt(key, position);
                context.saveOptions();
                return;
            }
            default: { // setWidgetTextSize
                final AirQualityActivityConfig context = config;
                final BsvStorage s = BsvStorage.getInstance(context);
                String key;
                int i = context.widgetId;
                s.getClass();
                // Widget id 0 stores under TextSize_a, and every other id shares the single
                // TextSize_w key, so unlike the other options this one is not kept per widget.
                if (i == 0) {
                    key = "TextSize_a";
                } else {
                    key = "TextSize_w";
                }
                s.putInt(key, position);
                context.saveOptions();
            }
        }
    }

    // ShapeTreatment's shape and layout roles are not used by a settings choice listener: they
    // leave their arguments unchanged and report empty sizes.
    @Override
    public final void applyToView(View view, int measuredWidth, int measuredHeight) {
    }

    @Override
    public final RectF createBounds(float catIndent1, float catIndent2, float flyoutOffset, float catHeight) {
        return new RectF();
    }

    @Override
    public final float getInsetSize(RecyclerView.LayoutManager layoutManager) {
        return 0f;
    }

    @Override
    public final void interpolateBounds(RectF shadowStart, RectF shadowEnd, RectF previousRect) {
    }

    @Override
    public final int getItemWidth() {
        return 0;
    }

    @Override
    public final int getItemHeight() {
        return 0;
    }

    @Override
    public final int getMinItemCount() {
        return 0;
    }

    @Override
    public final int getMaxItemCount() {
        return 0;
    }

    @Override
    public final int getCornerCount() {
        return 0;
    }

    @Override
    public final void measureView(View view, Rect contentRect, float pixelsAligned, float density) {
    }

    @Override
    public final int getEdgeCount() {
        return 0;
    }

    @Override
    public final void setCornerBounds(RectF edgeStart, RectF edgeEnd, RectF edgePart) {
    }
}
