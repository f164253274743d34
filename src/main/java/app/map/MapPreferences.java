/*
 * Stores map settings in the app's SharedPreferences through a BsvStorage subclass that is kept as
 * the shared BsvStorage.instance. Each coordinate pair is split into two float entries, key_x for
 * longitude and key_y for latitude, and is read back only when both are present and in range. A
 * missing last location falls back to a city picked from the UI language. The map type is cached
 * in memory after the first read and is migrated from an older MapType key when no MapBsvType is
 * stored. The map type labels start as built-in English strings and are replaced once from
 * resources.
 */
package app.map;

import app.dialog.AppLog;
import app.dialog.DialogNav;
import app.dialog.BsvStorage;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrarel.bsvairqualitylib.AirQualityActivityConfig;
import com.galrarel.bsvairqualitylib.R;
import com.google.android.gms.maps.model.LatLng;

public class MapPreferences extends BsvStorage {

    public static boolean resourcesLoaded;
    public static final String MAP_TYPE_NAMES[] = {"Day and night", "day only", "night only", "Satellite", "Terrain", "Hybrid"};
    /**
     * Parallel to MAP_TYPE_NAMES: the name at index i goes with the id at the same index, for
     * example index 3 is Satellite with id 1.
     */
    public static final int MAP_TYPE_IDS[] = {0, 7, 8, 1, 5, 6};
    /**
     * The value -1 means not yet read. getMapBsvType fills this on its first call and returns the
     * cached value from then on without reading storage again.
     */
    public int cachedBsvMapType = -1;
    public int cachedMapType = -1;

    public MapPreferences(Context context) {
        super(context);
    }

    /**
     * The checks run in order: language index 2 gives Berlin, 11 gives Paris, a Russian locale
     * gives Moscow, and anything else gives New York.
     */
    public static LatLng getDefaultLocation() {

        if (DialogNav.getLanguageIndex() == 2) {
            return new LatLng(52.52399826049805, 13.41100025177002);   // Berlin
        }

        if (DialogNav.getLanguageIndex() == 11) {
            return new LatLng(48.849998474121094, 2.319999933242798);  // Paris
        }

        if (DialogNav.isRussian()) {
            return new LatLng(55.75199890136719, 37.61600112915039);   // Moscow
        }

        return new LatLng(40.7140007019043, -74.00599670410156);      // New York
    }

    /**
     * BsvStorage.instance is replaced when it is null or of another class, so the cast below
     * cannot fail. Synchronization keeps two threads from each creating their own instance.
     */
    public static synchronized MapPreferences getInstance(Context context) {
        if (BsvStorage.instance == null) {
            BsvStorage.instance = new MapPreferences(context);
        } else if (!(BsvStorage.instance instanceof MapPreferences)) {
            BsvStorage.instance = new MapPreferences(context);
        }

        return (MapPreferences) BsvStorage.instance;
    }

    public final LatLng getLastLocation() {
        LatLng location = getLatLng("LastLocation");
        if (location == null) {
            return getDefaultLocation();
        }
        return location;
    }

    public final LatLng getLatLng(String key) {

        if (preferences == null) {
            AppLog.traceError("BsvStorage", "getLatLng mSharedPreferences== null", null);
            return null;
        }

        // NaN is the default so that a missing entry can be told apart from a stored 0.
        float x = preferences.getFloat(key.concat("_x"), Float.NaN);
        float y = this.preferences.getFloat(key.concat("_y"), Float.NaN);

        // Longitude may range from -360 to 360 and latitude from -90 to 90. Example: x=13.4 and
        // y=52.5 yield LatLng(52.5, 13.4), with latitude first.
        if (!Float.isNaN(x) && !Float.isNaN(y) && !(x < -360f) && !(x > 360f) && !(y < -90f) && !(y > 90f)) {
            return new LatLng(y, x);
        } else {
            return null;
        }
    }

    public final int getMapBsvType() {
        if (this.cachedBsvMapType == -1) {
            this.cachedBsvMapType = getInt("MapBsvType", -1);
            // When no new-style value is stored, the older MapType value is translated: 2 becomes
            // 1, 4 becomes 6, 3 becomes 5, and anything else becomes 0. The result is cached but
            // not written back.
            if (this.cachedBsvMapType == -1) {
                int mapType = getInt("MapType", -1);
                if (mapType == 2) {
                    this.cachedBsvMapType = 1;
                } else if (mapType == 4) {
                    this.cachedBsvMapType = 6;
                } else if (mapType == 3) {
                    this.cachedBsvMapType = 5;
                } else {
                    this.cachedBsvMapType = 0;
                }
            }
        }
        return this.cachedBsvMapType;
    }

    public final void putLatLng(String keyBase, LatLng latLng) {
        if (this.preferences == null) {
            AppLog.traceError("BsvStorage", "putLatLng mSharedPreferences== null", null);
            return;
        }
        SharedPreferences.Editor edit = this.preferences.edit();
        if (latLng == null) {
            edit.remove(keyBase.concat("_x"));
            edit.remove(keyBase.concat("_y"));
        } else {
            // Coordinates are stored as floats, so the double values lose precision, as the
            // float-like defaults above show.
            edit.putFloat(keyBase.concat("_x"), (float) latLng.longitude);
            edit.putFloat(keyBase.concat("_y"), (float) latLng.latitude);
        }
        edit.apply();
    }

    public final void putMapZoom(float zoom) {

        SharedPreferences sharedPreferences = this.preferences;
        if (sharedPreferences == null) {
            AppLog.traceError("BsvStorage", "putFloat mSharedPreferences== null", null);
            return;
        }

        float storedZoom;
        if (sharedPreferences == null) {
            AppLog.traceError("BsvStorage", "getFloat mSharedPreferences== null", null);
            storedZoom = Float.NaN;
        } else {
            storedZoom = sharedPreferences.getFloat("MapZoom", Float.NaN);
        }
        // Writes happen only when the value changed. A missing entry reads as NaN, and NaN never
        // equals anything, so the first call always writes.
        if (storedZoom != zoom) {

            SharedPreferences.Editor edit = this.preferences.edit();
            if (edit != null) {
                edit.putFloat("MapZoom", zoom);
                edit.apply();
            }
        }
    }

    public static void loadMapTypeNames(AirQualityActivityConfig airQualityActivityConfig) {
        // The flag is set before loading, so later calls keep the strings from the first call,
        // whichever config activity made it.
        if (!resourcesLoaded) {
            resourcesLoaded = true;
            MAP_TYPE_NAMES[0] = airQualityActivityConfig.getResources().getString(R.string.map_type_day_night);
            MAP_TYPE_NAMES[1] = airQualityActivityConfig.getResources().getString(R.string.map_type_day);
            MAP_TYPE_NAMES[2] = airQualityActivityConfig.getResources().getString(R.string.map_type_night);
            MAP_TYPE_NAMES[3] = airQualityActivityConfig.getResources().getString(R.string.map_type_satellite);
            MAP_TYPE_NAMES[4] = airQualityActivityConfig.getResources().getString(R.string.map_type_terrain);
            MAP_TYPE_NAMES[5] = airQualityActivityConfig.getResources().getString(R.string.map_type_hybrid);
        }
    }
}
