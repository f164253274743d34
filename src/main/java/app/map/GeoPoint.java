package app.map;

import app.remote.RemoteRuntimeException;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import app.airquality.StationBase;
import app.airquality.AirSettings;
import app.airquality.AirStation;

import app.dialog.AppLog;
import app.dialog.AppUtils;
import app.dialog.DialogNav;
import app.dialog.BsvStorage;
import common.MapItem;
import app.dialog.StateFlags;
import app.dialog.TimeFormats;
import app.dialog.XmlResponseHandler;

import app.tasks.FileDeleteTask;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.galrarel.airquality.AirApplication;
import com.galrarel.bsvairqualitylib.AirQualityActivityMap;
import com.galrarel.bsvairqualitylib.R;
import app.binder.RemoteTransport;
import app.dynamic.ObjectWrapperFactory;
import app.parcel.MarkerDelegateProxy;
import app.parcel.ParcelUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

/**
 * base class for a geographic point shown on the map and kept in an XML file
 */
public abstract class GeoPoint implements MapItem, XmlResponseHandler {

    /**
     * characters which can not be used in file name
     */
    public static final char[] invalidFileNameChars = {'~', '|', '\\', '/', '%', '.', '"', ',', '?', '*', '<', '\'', ':', '>'};
    /**
     * map icons by icon key
     */
    public static HashMap descriptorCache = new HashMap<>();
    /**
     * icon bitmaps by icon bitmap key
     */
    public static HashMap bitmapCache = new HashMap<>();
    public static DecimalFormat decimalFormat = null;
    /**
     * pinned state by {@link #key}
     */
    public static final HashMap pinnedMap = new HashMap<>();

    /**
     * longitude in decimal degrees
     */
    public double longitude;
    /**
     * latitude in decimal degrees
     */
    public double latitude;
    /**
     * full name read from the XML
     */
    public String fullName;
    /**
     * unique key of the point
     */
    public String key;
    /**
     * here we keep original xml string
     */
    public String xml;
    /**
     * marker on the map
     */
    public Marker marker;
    public boolean selected;
    public boolean focused;
    /**
     * cached google LatLng. It is better to keep it to speed up a bit
     */
    public LatLng latLng;
    public int iconRes;
    /**
     * flag tha we shall save data into file
     */
    public boolean modified;
    /**
     * for internal use.. we shall not try load after first attempt
     */
    public boolean loadAttempted;
    public boolean refreshing;
    /**
     * time when data was originally loaded
     */
    public DateTime loadedTime;
    /**
     * time when data has expired
     */
    public DateTime expiredTime;
    /**
     * icon of {@link #marker} shall be updated
     */
    public boolean needsUpdate;
    /**
     * Cached by getFileName. Changing key afterwards keeps the old name.
     */
    public String fileName;
    public long loadTimestamp;
    public long saveTimestamp;
    /**
     * set when the point was added to the offline list from a search result
     */
    public boolean fromSearch;

    /**
     * @param longitude
     * @param latitude
     * @return true if {@link LatLng} with {@link #latitude} ana {@link #longitude} are correct
     */
    public static boolean isValidCoordinate(double longitude, double latitude) {
        // Latitude is accepted from -90 up to but not including 90. Longitude is accepted from
        // -360 to 360, so values not yet wrapped to ±180 still count. NaN in either fails.
        return !Double.isNaN(longitude) && !Double.isNaN(latitude)
                && (latitude >= -90) && (latitude < 90)
                && (longitude >= -360) && (longitude <= 360);
    }

    /**
     * @param longitude1
     * @param latitude1
     * @param longitude2
     * @param latitude2
     * @return Planar distance
     */
    public static double planarDistance(double longitude1, double latitude1, double longitude2, double latitude2) {
        if (Double.isNaN(longitude2) || Double.isNaN(longitude1) || Double.isNaN(latitude1) || Double.isNaN(latitude2)) {
            return Double.NaN;
        }

        // The result is in degrees, not kilometres, and the longitude difference is not wrapped
        // across ±180, so points on either side of the antimeridian come out far apart. For (0,0)
        // and (3,4) it returns 5.
        longitude2 -= longitude1;
        latitude2 -= latitude1;

        // Checked again after subtracting, because two infinite inputs of the same sign pass the
        // first test but give NaN here.
        if (Double.isNaN(longitude2) || Double.isNaN(latitude2)) {
            return Double.NaN;
        }

        return Math.hypot(longitude2, latitude2);
    }

    public static double distanceKm(double longitude1, double latitude1, double longitude2, double latitude2) {
        if (Double.isNaN(longitude1) || Double.isNaN(longitude2) || Double.isNaN(latitude1) || Double.isNaN(latitude2)) {
            return Double.NaN;
        }
        final double r = 6367;
        // Haversine great-circle distance on a sphere of radius 6367 km. One degree of latitude
        // gives about 111.1 km.
        double latDistance = Math.toRadians(latitude2 - latitude1);
        double lonDistance = Math.toRadians(longitude2 - longitude1);
        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = r * c;
        return distance;
    }

    public static String formatDistance(Context context, double dblDistanceKM) {
        int unit = MapPreferences.getInstance(context).getUnitDistanceLength(context);
        // The second test is true only for NaN. Negative or NaN distances give null, and anything
        // under one metre gives "0".
        if ((dblDistanceKM < 0) || (dblDistanceKM != dblDistanceKM)) {
            return null;
        }

        if (dblDistanceKM < 0.001) {
            return "0";
        }

        String units;
        // 1 selects miles, 2 nautical miles, and any other value kilometres.
        switch (unit) {
            case 1:
                units = " mi";
                dblDistanceKM = dblDistanceKM / 1.609;
                break;
            case 2:
                units = " nmi";
                dblDistanceKM = dblDistanceKM / 1.852;
                break;
            case 0:
            default:
                units = " km";
                break;

        }

        // Thresholds apply after conversion, in the chosen unit, and Locale.US keeps '.' as the
        // separator. 15.26 km gives "15.3 km" and 0.5 km gives "0.500 km".
        if (dblDistanceKM > 20.) {
            return String.format(Locale.US, "%.0f" + units, dblDistanceKM);
        } else if (dblDistanceKM > 10.) {
            return String.format(Locale.US, "%.1f" + units, dblDistanceKM);
        } else if (dblDistanceKM > 1.) {
            return String.format(Locale.US, "%.2f" + units, dblDistanceKM);
        } else {
            return String.format(Locale.US, "%.3f" + units, dblDistanceKM);
        }
    }

    public static String formatCoordinate(double d) {
        if (decimalFormat == null) {
            // At most two decimals and no trailing zeros: 12.5 gives "12.5" and 12.0 gives "12".
            // Unlike formatDistance, separators follow the default locale. The formatter is
            // created once and shared by all callers.
            decimalFormat = new DecimalFormat("#.##");
        }
        return decimalFormat.format(d);

    }

    public static String formatLatLng(LatLng latLng) {
        if (latLng == null) {
            return "";
        }
        double longitude = latLng.longitude;
        double latitude = latLng.latitude;

        // Out-of-range values give an empty string rather than a partial one. Only positive values
        // are N or E, so 0 is shown as S or W. Latitude 10.5 with longitude -20.25 gives "10.5°N,
        // 20.25°W".
        if ((longitude < -180) || (longitude > 180) || (latitude < -90) || (latitude > 90)) {
            return "";
        }

        return new StringBuilder()
                .append((latitude < -90) || (latitude > 90) ? "" : (latitude > 0 ? (formatCoordinate(latitude) + "°N") : formatCoordinate(latitude * -1) + "°S"))
                .append (", ")
                .append((longitude < -180) || (longitude > 180) ? "" : (longitude > 0 ? (formatCoordinate(longitude) + "°E") : formatCoordinate(longitude * -1) + "°W"))
                .toString();
    }

    public static String getNameNoNull(AirStation airStation, Context context) {
        try {
            String s = airStation == null ? null : airStation.getName();
            // An empty name shows the loading text, with a fixed English fallback when there is no
            // context. Any exception returns "? " followed by its message instead of throwing.
            if (TextUtils.isEmpty(s))
                return (context == null) ? "loading.." : context.getString(R.string.loading);
            return s;
        } catch (Throwable e) {
            AppLog.traceError("BsvGeoPoint", "getNameNoNull", null);
            return "? " + e.getMessage();
        }
    }

    /**
     * @param latLngFrom
     * @param latLngTo
     * @return true if distance between this points is quite far and usual way of thinking near/far is not actual
     */
    public static boolean isFarAway(LatLng latLngFrom, LatLng latLngTo) {
        if ((latLngFrom == null) || (latLngTo == null)) {
            return false;
        }
        double k = GeoPoint.distanceKm(latLngFrom.longitude, latLngFrom.latitude, latLngTo.longitude, latLngTo.latitude);
        // Far means more than 60 km by distanceKm. A null point or a NaN distance counts as near.
        if (!Double.isNaN(k) && (k > 60)) {
            return true;
        }
        return false;
    }

    /**
     * @return true if user pin the point
     */
    public final boolean isPinned() {
        try {
            // Every instance with the same key shares the pinned state through the static map. No
            // entry means not pinned, and any failure also reads as not pinned.
            Boolean pin = (Boolean) (pinnedMap.get(key));
            return (pin == null) ? false : pin.booleanValue();
        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "getPinned", e);
            return false;
        }
    }

    /**
     * @param geoPoint
     * @return true if this instance and geoPoint has the same key {@link #key}
     */
    public final boolean hasSameKey(GeoPoint geoPoint) {
        // Null keys never match, not even two nulls. The comparison is exact and case-sensitive.
        return (geoPoint != null) && (geoPoint.key != null) && (this.key != null) && (geoPoint.key.compareTo(this.key) == 0);
    }

    public abstract boolean isValid();

    /**
     * @return result of {@link #parseXmlAttributes(XmlPullParser)}
     * @see #loadFromFile(Context)
     */
    public abstract boolean isDataValid();

    /**
     * @return true if this instance has {@link #longitude} and {@link #latitude}
     * @see #latLng
     * @see #getLatLng()
     */
    public final boolean hasCoordinates() {
        return GeoPoint.isValidCoordinate(longitude, latitude);
    }

    public abstract boolean merge(GeoPoint geoPoint);

    /**
     * @return cached google LatLng. It is better to keep it to speed up a bit
     */
    public final LatLng getLatLng() {
        if (!hasCoordinates()) {
            return null;
        }
        // The cache is reset only by setLongitude and setLatitude, so assigning the public fields
        // directly leaves a stale LatLng here. Invalid coordinates return null without caching.
        if (latLng == null) {
            latLng = new LatLng(latitude, longitude);
        }
        return latLng;
    }

    public String getSubtitle(Context context) {
        return null;
    }

    /**
     * remove icon from google map
     *
     * @return false if there was no marker
     */
    public final boolean removeMarker() {
        Marker marker = this.marker;
        if (marker == null) {
            return false;
        }
        try {
            try {
                RemoteTransport delegate = (MarkerDelegateProxy) marker.delegate;
                delegate.transact(1, delegate.obtainParcel());
            } catch (RemoteException e) {
                throw new RemoteRuntimeException(e);
            }
        } catch (Throwable e) {
            // failures on removal are ignored
        }
        // Reached whatever the removal did, so once a marker existed the reference is always
        // cleared and true returned.
        this.marker = null;
        return true;
    }

    public MarkerOptions createIconDescriptor(Resources resources, AirQualityActivityMap map) {
        return null;
    }

    /**
     * documentation say: The higher the value, the closer it will appear to the drivers view.
     * Markers are by default rendered in increasing z-index order
     *
     * @return
     */
    public float getMarkerZIndex() {
        return 0;
    }

    /**
     * @return marker alpha. 1 - fully opaque and 0 - fully transparent.
     */
    public float getMarkerAlpha() {
        return 0.8f;
    }

    /**
     * refresh from internet this instance
     *
     * @param context
     * @param force
     * @param flags
     * @return
     */
    public boolean refreshFromInternet(Context context, boolean force, StateFlags flags) {
        AppLog.trace(getLogTag(), "refreshFromInternet not implemented. isAlways=" + force);
        return false;
    }

    /**
     * refresh and wait for result
     *
     * @param context
     * @param force
     * @return
     */
    public final boolean refreshFromInternetSync(Context context, boolean force, boolean resultSave) {
        AppLog.trace("AirStation", "refreshFromInternetSync started. isAlways=" + force + " isSaveToFile=" + resultSave);
        StateFlags flags = new StateFlags();
        // Both flags start false: enabled marks completion and active marks the outcome.
        flags.enabled = false;
        flags.active = false;
        if (resultSave) refreshing = true;
        // With the base refreshFromInternet this returns false at once without waiting.
        if (!refreshFromInternet(context, force, flags)) {
            AppLog.trace("AirStation", "refreshFromInternetSync failed. isAlways=" + force + " isSaveToFile=" + resultSave);
            return false;
        }
        try {
            long s = System.currentTimeMillis();
            int i = 0;
            // This busy-waits with no timeout until the refresh sets flags.enabled, and
            // flags.active then carries the result. The calling thread blocks throughout and logs
            // every 40 polls, about once a second. An interrupt during sleep ends the wait with
            // false.
            while (!flags.enabled) {
                Thread.sleep(25);
                i++;
                if (i == 40) {
                    i = 0;
                    AppLog.trace("BsvWidgetListenerImpl", "waitForResult is waiting. " + AppLog.durationSince(s));
                }
            }

            AppLog.trace("BsvWidgetListenerImpl", "waitForResult end isResponseOK=" + flags.active + AppLog.durationSince(s));
            return flags.active;
        } catch (Throwable e) {
            AppLog.traceError("BsvWidgetListenerImpl", "waitForResult", e);
        }
        return false;

    }

    /**
     * save point to file
     *
     * @param context
     * @see #xml
     * @see #saveToFile(Context)
     */
    public final void saveAsync(Context context) {
        if (!modified) {
            AppLog.trace("AirStation", "saveAsync false. !Modified " + toString());
            return;
        }
        if (context == null) {
            AppLog.traceError("AirStation", "saveAsync false context = null " + toString(), null);
            return;
        }
        if (!isLoaded()) {
            AppLog.traceError("AirStation", "saveAsync false !isLoaded " + toString(), null);
            return;
        }
        if (TextUtils.isEmpty(xml)) {
            AppLog.traceError("AirStation", "saveAsync false mXML == null " + toString(), null);
            return;
        }
        modified = false;
        // modified is cleared before the thread starts, so further calls while the write is
        // pending do nothing. The cast means only AirStation instances may call this; other
        // subclasses throw ClassCastException here.
        new Thread(new FileDeleteTask(5, (AirStation) this, context)).start();

    }

    /**
     * @param context
     * @return true if the file was saved
     * @see #xml
     */
    public boolean saveToFile(Context context) {
        if (context == null) {
            AppLog.traceError(getLogTag(), "saveAsync false context = null " + toString(), null);
            return false;
        }
        if (!isLoaded()) {
            AppLog.traceError(getLogTag(), "saveAsync false !isLoaded " + toString(), null);
            return false;
        }
        if (TextUtils.isEmpty(xml)) {
            AppLog.traceError(getLogTag(), "saveAsync false mXML == null " + toString(), null);
            return false;
        }
        AppLog.trace(getLogTag(), "save");
        modified = false;
        // Marking the load as attempted keeps a later loadFromFile from replacing the in-memory
        // data with the file contents.
        loadAttempted = true;
        return AppUtils.saveToFile(context, getFileName(), xml, getLogTag());
    }

    public abstract String getName();

    /**
     * @return valid file name to save point
     * @see #loadFromFile(Context)
     * @see #saveToFile(Context)
     */
    public final String getFileName() {
        if (fileName == null) {
            try {
                String name = key;
                if (TextUtils.isEmpty(key)) {
                    // An empty key yields null and nothing is cached, so a later call made after
                    // the key is set computes the name.
                    return null;
                }
                StringBuilder stringBuilder = new StringBuilder();
                int checkSum = 0;
                stringBuilder.append("geo_point_");
                for (int i = 0; i < name.length(); i++) {
                    char ch = name.charAt(i);
                    for (int j = 0; j < invalidFileNameChars.length; j++) {
                        if (ch == invalidFileNameChars[j]) {
                            ch = '_';
                            break;
                        }
                    }
                    // The checksum sums the characters after replacement. Key "a.b" gives
                    // "geo_point_a_b_290.xml" (97 + 95 + 98).
                    checkSum += ch;
                    stringBuilder.append(ch);
                }
                // A negative sum only follows int overflow, on keys longer than about 32,000
                // characters.
                if (checkSum < 0) {
                    checkSum = -checkSum;
                }
                stringBuilder.append('_').append(checkSum).append(".xml");
                fileName = stringBuilder.toString();
            } catch (Throwable throwable) {
                AppLog.traceError(getLogTag(), "getFileName", throwable);
            }
        }
        return fileName;
    }

    public abstract String getLogTag();

    /**
     * @return {@link #key} or "null" if key is null
     * @see #key
     */
    public final String getKeyNoNull() {
        String name = "null";
        if (key != null) {
            name = this.key;
        }
        return name;
    }

    @Override
    public abstract boolean handleXml(XmlPullParser xmlPullParser, String xmlData);

    public boolean parseXmlAttributes(XmlPullParser parser) {
        if (parser == null) {
            return false;
        }

        DateTime loaded = DialogNav.parseDateTime(parser.getAttributeValue(null, "loaded"));
        if (loaded != null) {
            this.loadedTime = loaded;
        }
        DateTime expired = DialogNav.parseDateTime(parser.getAttributeValue(null, "expired"));
        if (expired != null){
            this.expiredTime = expired;
        }

        // Missing or unparseable coordinates become NaN, so the point then fails hasCoordinates
        // and isLoaded. The setters are used so that the cached latLng is dropped.
        double longitude = DialogNav.parseDoubleOrNaN(parser.getAttributeValue(null, "lon"));
        double latitude = DialogNav.parseDoubleOrNaN(parser.getAttributeValue(null, "lat"));
        setLongitude(longitude);
        setLatitude(latitude);
        // Unlike the other attributes, a missing FullName overwrites fullName with null.
        fullName = parser.getAttributeValue(null, "FullName");
        String pinned = parser.getAttributeValue(null, "pinned");
        if (!TextUtils.isEmpty(pinned)) {
            boolean isPinned = DialogNav.parseIntOr(pinned, 0) == 1;
            try {
                // Pinned state is stored under the current key, so key must be set before parsing.
                pinnedMap.put(key, isPinned);
            } catch (Throwable e) {
                AppLog.traceError("AirStation", "setPinned", e);
            }
        }

        // Precondition: this must be an AirStation, or the cast throws.
        StationBase mThis = ((AirStation) this);
        // Integer.MIN_VALUE marks a missing or unparseable attribute, so absent values keep what
        // the object already holds. A type of -1 is ignored the same way.
        int mAQI = DialogNav.parseIntOr(parser.getAttributeValue(null, "AQI"), Integer.MIN_VALUE);
        int mSat = DialogNav.parseIntOr(parser.getAttributeValue(null, "sat"), Integer.MIN_VALUE);
        int mType = DialogNav.parseIntOr(parser.getAttributeValue(null, "type"), Integer.MIN_VALUE);
        int mCat = DialogNav.parseIntOr(parser.getAttributeValue(null, "category"), Integer.MIN_VALUE);
        String mParamName = parser.getAttributeValue(null, "parameterName");
        if (mAQI != Integer.MIN_VALUE) {
            mThis.aqi = mAQI;
        }
        if (mSat != Integer.MIN_VALUE) {
            mThis.satellite = mSat;
        }
        if (mCat != Integer.MIN_VALUE) {
            mThis.category = mCat;
        }
        if ((mType != Integer.MIN_VALUE) && (mType != -1)) {
            mThis.type = mType;
        }
        if (!TextUtils.isEmpty(mParamName)) {
            mThis.pollutantName = mParamName;
        }

        return isDataValid();
    }

    /**
     * load point from cached file on filesystem
     *
     * @param context
     * @return true if loaded ok
     */
    public final synchronized boolean loadFromFile(Context context) {
        try {
            // Only one read happens per instance. loadAttempted is set before reading, so an empty
            // file or a parse failure is not retried. A null context returns before that and
            // leaves the attempt available.
            if (loadAttempted) {
                AppLog.trace(getLogTag(), "loadFomFile skip. Already try. " + getKeyNoNull());
                return false;
            }
            final long s = System.currentTimeMillis();
            if (context == null) {
                AppLog.traceError(getLogTag(), "loadFomFile null context " + getKeyNoNull(), null);
                return false;
            }
            loadAttempted = true;
            String xmlData = AppUtils.loadFromFileFast(context, getFileName(), getLogTag());
            if (TextUtils.isEmpty(xmlData)) {
                AppLog.traceError(getLogTag(), "loadFomFile empty file " + getKeyNoNull(), null);
                return false;
            }
            boolean result = handleXml(DialogNav.createXmlParser(xmlData), xmlData);
            // The in-memory data now matches the file, so nothing is pending to save.
            modified = false;
            AppLog.trace(getLogTag(), "loadFomFile to " + getKeyNoNull()
                    + " parse=" + result
                    + " loaded=" + isLoaded()
                    + " time=" + (System.currentTimeMillis() - s)
            );
            return result;
        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "loadFomFile " + getKeyNoNull(), e);
        }
        return false;
    }

    /**
     * load point from cached file on filesystem
     *
     * @param context
     * @return true if loaded ok or already loaded
     */
    public final boolean loadIfNotLoaded(Context context) {
        if (!isLoaded()) {
            AppLog.trace(getLogTag(), "loadForWidgetFromFile will load. " + this);
            // Returns false when an earlier attempt was already made, even though the point is
            // still not loaded.
            return loadFromFile(context);
        } else {
            AppLog.trace(getLogTag(), "loadForWidgetFromFile skip. already loaded. " + this);
        }
        return true;
    }

    public boolean isTemporary() {
        return false;
    }

    public boolean isLoaded() {
        // Loaded here means only that valid coordinates are present.
        return getLatLng() != null;
    }

    /**
     * @return icon for google map marker
     * @see #createIconDescriptor(Resources, AirQualityActivityMap)
     */
    public final BitmapDescriptor getBitmapDescriptor(Resources resources) {
        boolean selected = this.selected;
        boolean loaded = isLoaded();
        boolean focused = this.focused;
        String key = getIconKey(this.selected, loaded, focused, 0, 0, 0);
        if (key == null) {
            return null;
        }
        // Descriptors are looked up by the key built with zero sizes, and bitmaps by the key built
        // with the final sizes.
        BitmapDescriptor descriptor = (BitmapDescriptor) descriptorCache.get(key);
        // With null resources and no cached descriptor, null is returned. This must be an
        // StationBase, or the cast below throws.
        if (descriptor == null && resources != null) {
            StationBase item = (StationBase) this;
            int height = resources.getDimensionPixelSize(R.dimen.app_icon_point_width);
            int width = resources.getDimensionPixelSize(R.dimen.app_icon_point_width);
            int textSize = resources.getDimensionPixelSize(R.dimen.app_icon_text_height);

            BsvStorage prefs = AirSettings.getInstance(AirApplication.contextOrDefault(null));
            int iconTextSize = prefs == null ? 0 : prefs.getTextSize(0);
            int normalTextSize = prefs == null ? 0 : 12;
            // scale the icon by the configured text size
            if (iconTextSize != normalTextSize) {
                if ((iconTextSize > 0) && (normalTextSize > 0)) {
                    height = height * iconTextSize / normalTextSize;
                    width = width * iconTextSize / normalTextSize;
                    textSize = textSize * iconTextSize / normalTextSize;
                }
            }
            if (selected || focused) {
                // Selected or focused icons grow by a quarter and their text by a fifth: 40 px
                // becomes 50 and text 20 becomes 24.
                height += height / 4;
                width += width / 4;
                textSize += textSize / 5;
            }
            int iconId = item.satellite == 1 ? R.drawable.ic_marker_satellite : R.drawable.ic_marker_ground;
            if (width < 10) {
                width = 10;
            }
            if (height < 10) {
                height = 10;
            }

            String iconBitmapKey = item.getIconKey(selected, loaded, focused, width, height, textSize);
            Bitmap bitmap;
            if (iconBitmapKey != null) {
                bitmap = (Bitmap) bitmapCache.get(iconBitmapKey);
                if (bitmap == null) {
                    if (item.category < 0) {
                        AppLog.traceError(item.getLogTag(), "getBitmap wrong AQI. Key=" + item.getKeyNoNull(), null);
                    }
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    // Clears the new bitmap to fully transparent before drawing. Paint colour -1
                    // is opaque white.
                    canvas.drawColor(0);
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setColor(-1);
                    RectF rect = StationBase.scratchRect;
                    rect.set(0.0F, 0.0F, width, height);
                    paint.setTextSize(textSize);
                    item.drawIcon(canvas, rect, paint, StationBase.textRenderer, 0,
                            textSize - textSize / 4, textSize, resources, iconId, 20,
                            selected || focused, AppUtils.isNightMode(null));
                    bitmapCache.put(iconBitmapKey, bitmap);
                }
            } else {
                bitmap = null;
            }

            if (bitmap == null) {
                return null;
            }
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            descriptorCache.put(key, descriptor);
        }
        return descriptor;
    }

    /**
     * @return icon key for google map marker
     * @see #getBitmapDescriptor(Resources)
     * @see #descriptorCache
     */
    public abstract String getIconKey(boolean selected, boolean loaded, boolean focused, int iconWidth, int iconHeight, int textSize);

    /**
     * @return 1 if the marker was added or its icon updated, -1 if it was removed, else 0
     */
    public final int updateMarker(LatLngBounds bx, Resources resources,
                                  GoogleMap googleMap,
                                  AirQualityActivityMap map) {
        // needsUpdate is consumed before any check. A pending icon refresh is therefore dropped
        // when bx is null, when the point is outside bx, or when the descriptor comes back null.
        boolean force = needsUpdate;
        needsUpdate = false;
        if (bx != null) {
            LatLng point = getLatLng();
            if (point == null) {
                if (!removeMarker()) {
                    return 0;
                }
            } else {
                if (bx.contains(point)) {
                    if (marker != null) {
                        // An existing marker inside bx is left as it is unless an update was
                        // requested.
                        if (force) {
                            BitmapDescriptor icon = getBitmapDescriptor(resources);
                            if (icon != null) {
                                // set icon
                                try {
                                    RemoteTransport delegate = (MarkerDelegateProxy) marker.delegate;
                                    Parcel parcel = delegate.obtainParcel();
                                    ParcelUtils.writeStrongInterface(parcel, icon.wrapper);
                                    delegate.transact(18, parcel);
                                } catch (RemoteException e) {
                                    throw new RemoteRuntimeException(e);
                                }
                                // set z-index
                                float zIndex = getMarkerZIndex();
                                try {
                                    RemoteTransport delegate = (MarkerDelegateProxy) marker.delegate;
                                    Parcel parcel = delegate.obtainParcel();
                                    parcel.writeFloat(zIndex);
                                    delegate.transact(27, parcel);
                                } catch (RemoteException e) {
                                    throw new RemoteRuntimeException(e);
                                }
                                // set alpha
                                float alpha = getMarkerAlpha();
                                try {
                                    RemoteTransport delegate = (MarkerDelegateProxy) marker.delegate;
                                    Parcel parcel = delegate.obtainParcel();
                                    parcel.writeFloat(alpha);
                                    delegate.transact(25, parcel);
                                    // 1 is returned only after icon, z-index and alpha have all
                                    // been sent. A RemoteException from any of them propagates
                                    // wrapped in RemoteRuntimeException and is not swallowed as in removeMarker.
                                    return 1;
                                } catch (RemoteException e) {
                                    throw new RemoteRuntimeException(e);
                                }
                            }
                        }
                        return 0;
                    }
                    if (addMarker(resources, googleMap, map) != null) {
                        return 1;
                    }
                    return 0;
                }
                if (!removeMarker()) {
                    return 0;
                }
            }
            // -1 means a marker existed and was removed. A point without coordinates and without a
            // marker returns 0.
            return -1;
        }
        return 0;
    }

    public String getMapInfo(AirQualityActivityMap activity, int skip, Resources resources) {
        return null;
    }

    /**
     * @param geoPoint
     * @return
     */
    public boolean canMerge(GeoPoint geoPoint) {
        return true;
    }

    /**
     * set the new {@link #longitude} and reset {@link #latLng}
     * @param longitude
     * @see #latLng
     */
    public final void setLongitude(double longitude) {
        // Equal values keep the cached latLng. NaN never equals itself, so setting NaN always
        // drops the cache.
        if (this.longitude == longitude) {
            return;
        }
        this.latLng = null;
        this.longitude = longitude;
    }

    /**
     * set the new {@link #latitude} and reset {@link #latLng}
     * @param latitude
     * @see #latLng
     */
    public final void setLatitude(double latitude) {
        if (this.latitude == latitude) {
            return;
        }
        this.latLng = null;
        this.latitude = latitude;
    }

    /**
     * adds the google map marker and tags it with this point
     * @param resources
     * @param googleMap
     * @return reference to google map marker
     */
    public final Marker addMarker(Resources resources, GoogleMap googleMap,
                                  AirQualityActivityMap map) {
        if (resources == null || googleMap == null) {
            return null;
        }
        // An existing marker is never replaced; callers have to remove it first.
        if (marker != null) {
            return null;
        }

        MarkerOptions mo = createIconDescriptor(resources, map);
        if (mo == null) {
            return null;
        }
        removeMarker();
        marker = googleMap.addMarker(mo);
        // If tagging fails, the RemoteException propagates wrapped in RemoteRuntimeException with the new marker
        // already stored in the marker field.
        try {
            ObjectWrapperFactory tag = new ObjectWrapperFactory(this);
            RemoteTransport delegate = (MarkerDelegateProxy) marker.delegate;
            Parcel parcel = delegate.obtainParcel();
            ParcelUtils.writeStrongInterface(parcel, tag);
            delegate.transact(29, parcel);
        } catch (RemoteException e) {
            throw new RemoteRuntimeException(e);
        }
        return marker;
    }

    /**
     * @return default string for class instance
     * @see #toXml()
     */
    @Override
    public final String toString() {
        return getLogTag() + " key=" + getKeyNoNull() + " name=" + AppLog.truncate(15000, getName());
    }

    public final String toXml() {
        StringBuilder sb = new StringBuilder();
        getName();
        // Coordinates are written with three decimals and Locale.US, so 51.50735 becomes "51.507".
        // The key goes out as "station", which parseXmlAttributes does not read. Both texts are
        // escaped for the attribute.
        sb.append(String.format(Locale.US, "<l %1$s=\"%2$s\" %3$s=\"%4$s\" lat=\"%5$.3f\" lon=\"%6$.3f\"",
                "station", key == null ? null : TextUtils.htmlEncode(key), "FullName", getName() == null ? null : TextUtils.htmlEncode(getName()), latitude, longitude));
        String loaded = null;
        // loaded and expired use the same pattern with no time zone and are written only when set.
        // The formatter is created once in the shared TimeFormats field.
        if (loadedTime != null) {
            if (TimeFormats.cachedFormat == null) {
                TimeFormats.cachedFormat = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");
            }
            loaded = TimeFormats.cachedFormat.print(loadedTime);
        }
        if (!TextUtils.isEmpty(loaded)) {
            sb.append(" loaded=\"" + loaded + "\"");
        }
        String expired = null;
        if (expiredTime != null) {
            if (TimeFormats.cachedFormat == null) {
                TimeFormats.cachedFormat = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");
            }
            expired = TimeFormats.cachedFormat.print(expiredTime);
        }
        if (!TextUtils.isEmpty(expired)) {
            sb.append(" expired=\"" + expired + "\"");
        }
        // pinned is written only when true. A file without it leaves the pinned map unchanged on
        // load.
        if (isPinned()) {
            sb.append(" pinned=\"1\"");
        }
        String additional = getExtraXmlAttributes();
        if (!TextUtils.isEmpty(additional)) {
            sb.append(" " + additional);
        }
        sb.append("/>");
        return sb.toString();
    }

    public String getExtraXmlAttributes() {
        return null;
    }

}
