/*
 * Loads air-quality stations for the visible map area. refresh clips the area and skips the call
 * when the throttle request is busy or nothing relevant changed. Otherwise it builds the query
 * with buildUrl and enqueues it on the shared BsvRequest, with this loader as the
 * XmlResponseHandler; handleXml then parses the reply into a new stations collection. buildUrl
 * records the type and material it used, and refresh compares those and lastRequestUrl with the
 * current settings to decide whether to send again. replaceWithOffline swaps online stations for
 * offline ones with the same key, copying fresh values onto them.
 */
package app.airquality;

import app.dialog.AppLog;
import app.dialog.BsvRequest;
import app.dialog.BsvStorage;
import app.dialog.GeoRect;
import app.dialog.XmlResponseHandler;
import app.map.GeoPoint;
import app.map.GeoStationCollection;
import app.map.RegionLoadCallback;

import android.text.TextUtils;

import com.galrarel.airquality.AirApplication;
import com.galrarel.bsvairqualitylib.AirQualityActivityMap;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public final class RegionLoader implements XmlResponseHandler {
    public String regionKey;
    public GeoStationCollection stations;
    public OfflineStationCollection offlineStations;
    public GeoRect lastRect;
    /**
     * Picks which piece of an area crossing the 180th meridian this loader requests: true keeps
     * -180 up to the right edge, false keeps the left edge up to 180. With false, areas that do
     * not cross are ignored.
     */
    public boolean leftEast;
    /**
     * Request that carries the load. While it is active, refresh does nothing, and its canRetry
     * checks limit repeated sends.
     */
    public BsvRequest throttle;
    /**
     * URL of the last request sent; an identical URL is only sent again when
     * throttle.canRetry(5000) allows it.
     */
    public String lastRequestUrl;
    public int lastAirQualityType;
    public int lastStationIndex;

    public RegionLoader() {
        // lastRect starts with NaN edges and zero counts, and the last type and material start at
        // -1. Unless the stored settings are -1, the first refresh therefore sees changed
        // parameters.
        GeoRect rect = new GeoRect();
        rect.left = Double.NaN;
        rect.top = Double.NaN;
        rect.right = Double.NaN;
        rect.bottom = Double.NaN;
        rect.dx = 0;
        rect.dy = 0;
        lastRect = rect;
        leftEast = true;
        throttle = new BsvRequest();
        lastAirQualityType = -1;
        lastStationIndex = -1;
    }

    public String buildUrl(AirQualityActivityMap activity, double left, double top, double right, double bottom, int dx, int dy) {
        // Reads the station type under widget id 0, with default 3, and the material for 0, then
        // records both before formatting. refresh compares the current settings with these values
        // to detect a change.
        int aqi = AirSettings.getInstance(activity).getInt(BsvStorage.appendId(0, "AirQualityTypeStation"), 3);
        int index = AirSettings.getInstance(activity).getMaterial(0);
        lastStationIndex = index;
        lastAirQualityType = aqi;

        Double dbLeft = left;
        Double dbTop = top;
        Double dbRight = right;
        Double dbBottom = bottom;

        Integer dxi = dx;
        Integer dyi = dy;

        Integer aqii = aqi;
        Integer indexi = index;

        // Locale.US keeps a dot as the decimal separator whatever the device locale. The indexes
        // reorder the arguments so top comes before left and bottom before right. %f prints six
        // decimals, so left 10.5 becomes left=10.500000. The base address is argument 1.
        return String.format(Locale.US,
                "%1$s?url=regionfind&_galrarel_params_&" +
                        "top=%3$f&left=%2$f&bottom=%5$f&right=%4$f&numberX=%6$d&numberY=%7$d&" +
                        "aqi=%8$d&enableMaxItem=1&weatherX=0&" +
                        "Population=2" +
                        "&type=%9$d",
                "galrarel://wsi/wsiservices.aspx",
                dbLeft, dbTop, dbRight, dbBottom, dxi, dyi, aqii, indexi);
    }

    /**
     * Parses the region response and collects its AirQuality stations.
     */
    @Override
    public boolean handleXml(XmlPullParser parser, String url) {
        // An empty URL or a null parser returns false without touching stations.
        if (TextUtils.isEmpty(url) || parser == null) {
            return false;
        }
        try {
            long start = System.currentTimeMillis();
            int eventType = parser.getEventType();
            // Stations collect into a new collection that replaces stations only after the whole
            // document is read. A parse error leaves the previous collection in place and returns
            // false.
            GeoStationCollection newColl = new GeoStationCollection();
            while (eventType != 1) { // END_DOCUMENT
                AirStation station;
                switch (eventType) {
                    case 0: // START_DOCUMENT
                        break;
                    case 2: // START_TAG
                        String tag = parser.getName();
                        if (TextUtils.equals("AirQuality", tag)) {
                            String stationCode = parser.getAttributeValue(null, "stationCode");
                            station = new AirStation(stationCode);
                            // Only stations whose parseKeepName returns true are added; the others
                            // are dropped silently.
                            if (station.parseKeepName(parser)) {
                                newColl.addStation(station, true, null);
                            }
                        }
                        break;
                    default:
                }
                eventType = parser.next();
            }
            stations = newColl;
            AppLog.trace("AirQualityRegion", "parse count=" + ((Map) newColl.stations).size() + AppLog.durationSince(start) + " mLeftEast=" + leftEast);
            return true;
        } catch (Throwable e) {
            AppLog.traceError("AirQualityRegion", "parse",  e);
        }
        return false;
    }

    public void refresh(AirQualityActivityMap map, double left, double top, double right, double bottom, int dx, int dy) {
        try {

            BsvRequest request = this.throttle;
            // Nothing is sent while a request is in flight or before offlineStations is set.
            if (request.isActive() || offlineStations == null) {
                return;
            }

            // rect keeps the area as given, while rect1 below holds the clipped edges and scaled
            // column count; both go to the callback.
            GeoRect rect = new GeoRect(left, top, right, bottom, dx, dy);
            double newLeft = left;
            double newRight = right;

            if (left > right) {
                // rect crossed boundary
                double totalWidth = (180. - newLeft) + (newRight + 180.);
                if (leftEast) {
                    left = -180.;
                } else {
                    newRight = 180.;
                }
                // An empty or inverted piece clears regionKey and sends nothing.
                if (left >= newRight) {
                    regionKey = null;
                    return;
                }

                if ((totalWidth > 0) && ((newRight - left) > 0)) {
                    // Scales the column count to the kept share, rounding to nearest. With the
                    // 20-degree example and leftEast, the kept piece runs from -180 to -170, which
                    // is 10 degrees, so dx 8 becomes (int)(8*10/20+0.5) = 4. The count never drops
                    // below 1.
                    dx = (int)(dx * (newRight - left) / totalWidth + 0.5);
                }
                if (dx < 1) {
                    dx = 1;
                }
            } else {
                // An area that does not cross is handled only when leftEast is true; otherwise
                // regionKey is cleared.
                if (!leftEast) {
                    regionKey = null;
                    return;
                }
            }
            GeoRect rect1 = new GeoRect(left, top, newRight, bottom, dx, dy);
            if (!rect1.isValid()) {
                regionKey = null;
                AppLog.trace("AirQualityRegion", "refresh !rect valid " + rect1.toString() + " mLeftEast=" + leftEast);
                return;
            }

            int aqi = AirSettings.getInstance(map).getInt(BsvStorage.appendId(0, "AirQualityTypeStation"), 3);
            int index = AirSettings.getInstance(map).getMaterial(0);
            boolean sameParams = ((lastStationIndex == index) && (lastAirQualityType == aqi));
            // A request is considered when the clipped area is not near lastRect or the type or
            // material changed. With the same parameters, canRetry(0) must also allow it, and a
            // URL equal to the last one additionally needs canRetry(5000). A setting change skips
            // the canRetry(0) check.
            if (!rect1.isNear(lastRect) || !sameParams) {
                if (!sameParams || request.canRetry(0)) {
                    String url = buildUrl(map, left, top, newRight, bottom, dx, dy);
                    if (TextUtils.isEmpty(lastRequestUrl) || TextUtils.isEmpty(url) || (0 != lastRequestUrl.compareTo(url)) || request.canRetry(5000)) {
                        lastRequestUrl = url;
                        BsvRequest request1 = this.throttle;
                        // retryCount is set to 1 on each send, before enqueue.
                        request1.retryCount = 1;
                        request1.enqueue(this, map, url, new RegionLoadCallback(this, rect1, rect, 0, map, url), 0);
                    }
                }
            }
        }  catch (Throwable e) {
            // Any failure is only logged, so refresh never throws.
            AppLog.traceError("AirQualityRegion",  "refresh",  e);
        }
    }

    public GeoStationCollection replaceWithOffline(GeoStationCollection list) {
        // Null or empty input is returned as it is, not wrapped in an OfflineStationCollection.
        if (list == null) {
            return list;
        }
        Map<String, GeoPoint> onlines = (Map<String, GeoPoint>) list.stations;
        if (onlines.size() <= 0) {
            return list;
        }
        // The result is a new collection. For each online station whose key exists in the offline
        // instance, the offline object is used instead, after fresh values are copied onto it; the
        // copy changes those shared offline objects in place.
        GeoStationCollection result = new OfflineStationCollection();
        Collection<GeoPoint> onlineStations = onlines.values();
        for (GeoPoint stationOnline : onlineStations) {
            if (stationOnline != null) {
                try {
                    String key = stationOnline.key;
                    if (!TextUtils.isEmpty(key)) {
                        Map<String, GeoPoint> offline = (Map<String, GeoPoint>) OfflineStationCollection.getOfflineInstance(AirApplication.instance).stations;
                        GeoPoint stationOffline = offline.get(key);
                        if (stationOffline != null) {
                            // replace measure data to offline data
                            int aqiOnline = ((AirStation) stationOnline).aqi;
                            // A value is copied only when it is known: aqi and category must be at
                            // least 0, and type and maxType must not be -1. For example, online
                            // aqi 42 over offline 17 sets it to 42, while online aqi -1 keeps 17.
                            if ((aqiOnline >= 0) && (((AirStation) stationOffline).aqi != aqiOnline)) {
                                ((AirStation) stationOffline).aqi = aqiOnline;
                            }
                            int categoryOnline = ((AirStation) stationOnline).category;
                            if ((categoryOnline >=  0) && (((AirStation) stationOffline).category != categoryOnline)) {
                                ((AirStation) stationOffline).category = categoryOnline;
                            }
                            int typeOnline = ((AirStation) stationOnline).type;
                            if ((typeOnline != -1) && (((AirStation) stationOffline).type != typeOnline)) {
                                ((AirStation) stationOffline).type = typeOnline;
                            }
                            int maxItemOnline = ((AirStation) stationOnline).maxType;
                            if ((maxItemOnline != -1) && (((AirStation) stationOffline).maxType != maxItemOnline)) {
                                ((AirStation) stationOffline).maxType = maxItemOnline;
                            }
                            stationOnline = stationOffline;
                        }
                    }
                } catch (Throwable e) {
                    // A failure for one station is logged and the loop goes on. That station is
                    // then added as it stands, which may be the online object.
                    AppLog.traceError("AirStations", "replaceWithOffline",  e);
                }
            }
            // Stations without a key or without an offline match keep their online object.
            result.addStation(stationOnline, false, null);
        }
        return result;
    }

    /**
     * The value 3 here equals the default station type that buildUrl and refresh use.
     */
    public static final int[] typeCodes = new int[] {3, 1, 4};

    public static final int[] titleResIds = new int[] {R.string.HLK, R.string.PM_100, R.string.CO2};
}
