/*
 * Holds map stations keyed by station key, or wraps another window-insets listener, depending on
 * which constructor built the object. In the keyed form, addStation and addStations fill a
 * synchronized map, and a point that falls within one screen pixel of another is dropped or
 * replaces it. removeExcept and syncWith trim the map to a bounding box and remove the markers of
 * the points they drop, while refreshMarkers redraws the markers that remain. The lookup methods
 * find stations by key, by intent extra, by widget setting or by nearness to a map position.
 */
package app.map;

import androidx.core.view.WindowInsetsCompat;

import app.dialog.GeoRect;
import app.dialog.BsvStorage;
import app.dialog.AppLog;
import app.dialog.BsvActivity;
import app.airquality.AirStationDialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.galrarel.airquality.AirApplication;
import com.galrarel.bsvairqualitylib.AirQualityActivityMap;
import com.galrarel.bsvgmap.BsvGeoPointUpdateWorker;
import com.google.android.gms.internal.ads.Np;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.google.android.material.internal.ViewUtils;
import com.google.android.material.internal.ViewUtils.OnApplyWindowInsetsListener;
import com.google.android.material.internal.ViewUtils.RelativePadding;

public class GeoStationCollection implements OnApplyWindowInsetsListener {

    // type 0: station collection keyed by station key (stations is a synchronized map);
    // type 1: window insets listener delegating to stations
    public boolean applyPaddingInsets;
    public boolean global, offline;
    public final Object stations;
    public final int type;

    /**
     * An empty or null key is ignored. Widget id 0 uses the plain "WidgetStation" setting, and any
     * other id uses a key that Np.g builds from the id. After the key is stored, a background
     * refresh of that station is started.
     */
    public static void saveWidgetStation(Context context, String key, int widgetId) {
        if (TextUtils.isEmpty(key))
            return;
        BsvStorage.getInstance(context).putString(widgetId != 0 ? Np.g(widgetId, "WidgetStation_") : "WidgetStation", key);
        BsvGeoPointUpdateWorker.refreshFromInternetAsync(key, "putWidgetStationKey", false);
    }

    /**
     * This constructor builds the keyed form (type 0) with an empty synchronized map and all three
     * flags false.
     */
    public GeoStationCollection() {
        type = 0;
        applyPaddingInsets = false;
        global = false;
        offline = false;
        stations = Collections.synchronizedMap(new HashMap<>());
    }

    /**
     * The requested insets are added to the initial padding and applied to the view. The same
     * padding object is then passed to the wrapped listener, so the delegate sees the values
     * already increased. The insets are returned unchanged.
     */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets, RelativePadding initialPadding) {
        if (applyPaddingInsets) {
            // bottom is the bottom argument of setPaddingRelative.
            initialPadding.bottom += windowInsets.getSystemWindowInsetBottom();
        }

        // Layout direction decides which relative side receives each physical inset.
        boolean isRtl = ViewUtils.isLayoutRtl(view);

        // setPaddingRelative already maps start to the right edge in RTL, so swapping start and end
        // keeps the left inset on the physical left; the right inset below likewise always lands on the physical right.
        if (global) {
            if (isRtl) {
                initialPadding.end += windowInsets.getSystemWindowInsetLeft();
            } else {
                initialPadding.start += windowInsets.getSystemWindowInsetLeft();
            }
        }

        if (offline) {
            if (isRtl) {
                initialPadding.start += windowInsets.getSystemWindowInsetRight();
            } else {
                initialPadding.end += windowInsets.getSystemWindowInsetRight();
            }
        }

        // This line always runs, even when no flag is set; in that case the view gets its initial
        // padding back.
        view.setPaddingRelative(initialPadding.start, initialPadding.top,
                initialPadding.end, initialPadding.bottom);

        ((OnApplyWindowInsetsListener) stations).onApplyWindowInsets(view, windowInsets, initialPadding);
        return windowInsets;
    }

    @Override
    public String toString() {
        switch (type) {
            case 0:
                // Loaded is always reported as false here.
                return getLogTag() + " Offline=" + offline + ", Loaded=false, Global=" + global + ", map size=" + ((Map) stations).size();
            default:
                return super.toString();
        }
    }

    /**
     * This constructor builds the wrapper form (type 1). The three flags choose which insets are
     * added: bottom, left and right respectively.
     */
    public GeoStationCollection(boolean applyPaddingInsets, boolean global, boolean offline, OnApplyWindowInsetsListener stations) {
        type = 1;
        this.applyPaddingInsets = applyPaddingInsets;
        this.global = global;
        this.offline = offline;
        this.stations = stations;
    }

    /**
     * Returns false for a null point, a null key, or invalid data when validData is set. A key
     * already in the map is merged into the stored point instead of replacing it. In both the
     * store and the merge paths, applyPaddingInsets is set to true.
     */
    public boolean addStation(GeoPoint geoPoint, boolean validData, GeoRect boundingBox) {
        if (geoPoint == null || geoPoint.key == null || validData && !geoPoint.isDataValid())
            return false;
        GeoPoint existing = (GeoPoint) ((Map) stations).get(geoPoint.key);
        if (existing == null) {
            // Selected or focused points, and calls without a box, skip the nearness check and are
            // always stored.
            if (boundingBox != null && !geoPoint.selected && !geoPoint.focused) {
                double pixelSizeLng;
                double pixelSizeLat;
                double pixelDiagonalSize;
                if (boundingBox.dx > 0 && !Double.isNaN(boundingBox.right) && !Double.isNaN(boundingBox.left)) {
                    // This gives degrees per pixel. For example, left 10, right 20 and dx 1000
                    // give 0.01.
                    pixelSizeLng = Math.abs(boundingBox.right - boundingBox.left) / boundingBox.dx;
                } else {
                    pixelSizeLng = Double.NaN;
                }
                if (boundingBox.dy > 0 && !Double.isNaN(boundingBox.top) && !Double.isNaN(boundingBox.bottom)) {
                    pixelSizeLat = Math.abs(boundingBox.top - boundingBox.bottom) / boundingBox.dy;
                } else {
                    pixelSizeLat = Double.NaN;
                }
                // merge only points closer than one screen pixel
                if (!Double.isNaN(pixelSizeLng) && !Double.isNaN(pixelSizeLat) && pixelSizeLng > 0 && pixelSizeLat > 0) {
                    // For example, 0.01 and 0.01 give a pixel diagonal of about 0.01414, and any
                    // stored point nearer than that counts as overlapping.
                    pixelDiagonalSize = Math.hypot(pixelSizeLng, pixelSizeLat);
                    double distance;
                    for (GeoPoint point : ((Map<String, GeoPoint>) stations).values()) {
                        distance = GeoPoint.planarDistance(geoPoint.longitude, geoPoint.latitude, point.longitude, point.latitude);
                        if (distance < pixelDiagonalSize) {
                            // If a neighbour can absorb the new point, the new point is rejected
                            // and the map is left unchanged.
                            if (point.canMerge(geoPoint)) {
                                return false;
                            }
                            // A selected or focused neighbour is kept, and the scan moves on.
                            // Otherwise the first unselected neighbour loses its marker and its
                            // entry. The loop then stops at once, because it must not keep
                            // iterating a map it has just changed.
                            if (!point.selected && !point.focused) {
                                point.removeMarker();
                                ((Map) stations).remove(point.key);
                                break;
                            }
                        }
                    }
                }
            }

            ((Map) stations).put(geoPoint.key, geoPoint);
            applyPaddingInsets = true;
            return true;
        } else {
            existing.merge(geoPoint);
            applyPaddingInsets = true;
            return true;
        }
    }

    public String getLogTag() {
        return "BsvGeoPoints";
    }

    public GeoPoint createStation(Context context, String key) {
        AppLog.traceError(getLogTag(), "createGeoPoint not implemented", null);
        return null;
    }

    /**
     * Returns -1 for an empty map, -3 if anything throws, and otherwise the number of points
     * dropped. Points whose data is not valid always stay, because shouldStay starts true.
     */
    public int removeExcept(GeoRect boundingBox) {
        try {
            if (((Map) stations).isEmpty())
                return -1;
            Map<String, GeoPoint> needStaysMap = new HashMap<>();
            Map<String, GeoPoint> needRemoveMap = new HashMap<>();
            for (GeoPoint point : ((Map<String, GeoPoint>) stations).values()) {
                boolean shouldStay = true;
                if (point.isDataValid()) {
                    double longitude = point.longitude;
                    double latitude = point.latitude;
                    if (Double.isNaN(longitude) || Double.isNaN(latitude)) {
                        shouldStay = false;
                    } else if (boundingBox.left < boundingBox.right) {
                        shouldStay = longitude >= boundingBox.left && longitude <= boundingBox.right
                                && latitude >= boundingBox.bottom && latitude <= boundingBox.top;
                    } else {
                        // the box crosses the antimeridian
                        shouldStay = (longitude <= boundingBox.right || longitude >= boundingBox.left)
                                && latitude >= boundingBox.bottom && latitude <= boundingBox.top;
                    }
                }
                if (shouldStay) {
                    needStaysMap.put(point.key, point);
                } else {
                    needRemoveMap.put(point.key, point);
                }
            }
            ((Map) stations).clear();
            if (needStaysMap.size() > 0) {
                Map map = (Map) stations;
                map.putAll(needStaysMap);
            }
            for (GeoPoint point : needRemoveMap.values()) {
                point.removeMarker();
            }
            return needRemoveMap.size();
        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "removeExept", e);
        }

        return -3;
    }

    public void removeMarkers() {
        try {
            for (GeoPoint point : ((Map<String, GeoPoint>) stations).values()) {
                point.removeMarker();
            }
        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "removeMarkers", e);
        }
    }

    /**
     * Returns -3 for an empty map or a null box. Otherwise it returns how many markers were
     * actually removed, counting only the calls where removeMarker returned true.
     */
    public int syncWith(GeoRect boundingBox) {
        if (((Map) stations).size() <= 0 || boundingBox == null)
            return -3;
        int removedCount = 0;
        GeoStationCollection updateList = new GeoStationCollection();
        // The filtered copy goes through addStation with validData true. Invalid points and points
        // merged away as near-duplicates are therefore left out of it.
        updateList.addStations(this, boundingBox);
        // The map is replaced only when the sizes differ, so a filter that drops nothing leaves
        // both the map and the markers untouched.
        if (((Map) stations).size() - ((Map) updateList.stations).size() != 0) {
            for (GeoPoint point : ((Map<String, GeoPoint>) stations).values()) {
                if (!((Map) updateList.stations).containsKey(point.key))
                    if (point.removeMarker()) removedCount++;
            }
            ((Map) stations).clear();
            Map map = (Map) stations;
            map.putAll((Map) updateList.stations);
        }
        return removedCount;
    }

    /**
     * Returns how many new points were stored. Points with empty keys are skipped, and points
     * whose keys already exist are merged but not counted. If an exception occurs, it is logged
     * and the count reached so far is returned.
     */
    public int addStations(GeoStationCollection list, GeoRect boundingBox) {
        int added = 0;
        if (list == null || ((Map) list.stations).isEmpty()) {
            return 0;
        }
        try {
            for (GeoPoint geoPoint : ((Map<String, GeoPoint>) list.stations).values()) {
                if (TextUtils.isEmpty(geoPoint.key))
                    continue;
                GeoPoint existing = (GeoPoint) ((Map) stations).get(geoPoint.key);
                if (existing != null) {
                    existing.merge(geoPoint);
                } else if (addStation(geoPoint, true, boundingBox)) {
                    added++;
                }
            }
            return added;
        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "add", e);
        }
        return added;
    }

    /**
     * Does nothing without resources, a map or visible bounds. Each updateMarker result above zero
     * counts as added and each result below zero counts as deleted.
     */
    public void refreshMarkers(Resources resources, GoogleMap googleMap, AirQualityActivityMap currentMap) {
        GeoPoint selectedStation;
        int deleted = 0, added = 0, vSelected = 0;
        String sSelectedKey;
        if (resources == null || googleMap == null) {
            return;
        }
        try {
            LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
            if (bounds == null)
                return;
            AirStationDialog dialog = AirStationDialog.current;
            // The station shown in the open dialog is skipped in the loop and updated last, after
            // all the others.
            selectedStation = dialog == null ? null : dialog.station;
            for (GeoPoint point : ((Map<String, GeoPoint>) stations).values()) {
                if (point.hasSameKey(selectedStation))
                    continue;
                int result = point.updateMarker(bounds, resources, googleMap, currentMap);
                if (result > 0) {
                    added++;
                }
                if (result < 0) {
                    deleted++;
                }
            }
            if (selectedStation != null) {
                // When any other marker was added, the selected station is flagged so that its
                // marker is updated as well.
                if (added > 0)
                    selectedStation.needsUpdate = true;
                vSelected = selectedStation.updateMarker(bounds, resources, googleMap, currentMap);
            }
            sSelectedKey = selectedStation != null ? selectedStation.key : "null";
            // A log line is written only when at least one marker changed.
            if (added == 0 && deleted == 0 && vSelected == 0)
                return;

            AppLog.trace(getLogTag(), "refreshMarkers"
                    + " added=" + added
                    + " deleted=" + deleted
                    + " vSelected=" + vSelected
                    + " sSelectedKey=" + sSelectedKey
                    + " count=" + ((Map) stations).size());

        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "refreshMarkers", e);
        }
    }

    /**
     * Only points that currently have a marker are considered. They are ranked by planarDistance,
     * and only the winner's distance is recomputed with distanceKm. A NaN or non-positive
     * maxRadiusKm means no limit. For example, with a limit of 5 and a nearest station at 7 km,
     * null is returned.
     */
    public GeoPoint getNearestStation(LatLng latlng, double maxRadiusKm) {
        if (latlng == null)
            return null;
        GeoPoint nearestStation = null;
        double nearestStationRadiusKm = Double.MAX_VALUE;
        try {
            double radiusKm;
            for (GeoPoint point : ((Map<String, GeoPoint>) stations).values()) {
                if (point.marker != null) {
                    radiusKm = GeoPoint.planarDistance(latlng.longitude, latlng.latitude, point.longitude, point.latitude);
                    // Negative and NaN distances are skipped, as is any distance not strictly
                    // smaller than the best so far. On a tie, the first point found is kept.
                    if (radiusKm < 0 || Double.isNaN(radiusKm) || radiusKm >= nearestStationRadiusKm)
                        continue;
                    nearestStation = point;
                    nearestStationRadiusKm = radiusKm;
                }
            }
            if (nearestStation != null) // update nearestStationRadiusKm
                nearestStationRadiusKm = GeoPoint.distanceKm(
                        latlng.longitude, latlng.latitude,
                        nearestStation.longitude, nearestStation.latitude);
        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "getNearest", e);
        }
        if (nearestStation == null || Double.isNaN(maxRadiusKm) || maxRadiusKm >= nearestStationRadiusKm || maxRadiusKm <= 0) {
            return nearestStation;
        }
        return null;
    }

    /**
     * The intent's "StationKey" extra is looked up with creation allowed. The method falls back to
     * head when there is no intent, no key, or no station for that key.
     */
    public GeoPoint getStationFromIntent(Intent intent, GeoPoint head, BsvActivity context) {
        if (intent != null) {
            String stationKey = intent.getStringExtra("StationKey");
            if (!TextUtils.isEmpty(stationKey)) {
                GeoPoint station = getStation(context, stationKey, true);
                if (station != null) {
                    return station;
                }
            }
        }
        return head;
    }

    /**
     * Returns null for an empty key, a missing station, or any exception. With create set, a
     * missing key is passed to createStation, which in this class only logs and returns null.
     */
    public GeoPoint getStation(Context context, String key, boolean create) {
        try {
            GeoPoint station = null;
            if (!TextUtils.isEmpty(key)) {
                station = (GeoPoint) ((Map) stations).get(key);
                if (station == null && create) {
                    // A null context is replaced by the application instance.
                    station = createStation(context == null ? AirApplication.instance : context, key);
                }
                if (station != null) {
                    return station;
                }
            }
        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "getStation", e);
        }

        return null;
    }

    /**
     * When the widget has no saved key, the "LastStation" setting is used instead. That value is
     * also written back under the widget's key, so later calls find it directly.
     */
    public String getWidgetStationKey(Context context, int widgetId) {

        BsvStorage preferences = BsvStorage.getInstance(context);
        String key = preferences.getString(widgetId == 0 ? "WidgetStation" : Np.g(widgetId, "WidgetStation_"), null);
        if (TextUtils.isEmpty(key)) {
            key = preferences.getString("LastStation", null);
            if (!TextUtils.isEmpty(key))
                preferences.putString(widgetId != 0 ? Np.g(widgetId, "WidgetStation_") : "WidgetStation", key);
        }
        return key;
    }

    /**
     * An empty key is resolved through the widget's saved setting before the lookup.
     */
    public GeoPoint getStationForWidget(int widgetId, Context context, String key, boolean create) {
        if (TextUtils.isEmpty(key))
            key = getWidgetStationKey(context, widgetId);
        return getStation(context, key, create);
    }

}
