/*
 * Keeps an ordered, size-capped list of air stations in stationList alongside the stations map
 * from GeoStationCollection, and stores that list as XML in a local file. There are two shared
 * instances. The online one creates and caches AirStation objects. The offline one is loaded from
 * the file on first use and, through createStation, takes its station objects from the online
 * instance and adds them to its own list. The SelectableItemSource methods let a list UI read,
 * move, delete and pin entries; moves, deletes and pin changes set modified and call saveAsync.
 */
package app.airquality;

import app.tasks.FileDeleteTask;

import app.dialog.AppLog;
import app.dialog.AppUtils;
import app.dialog.DialogNav;
import app.dialog.BsvRequest;
import app.dialog.SelectableItemSource;
import app.dialog.TimeFormats;
import app.dialog.XmlResponseHandler;

import app.map.GeoPoint;
import app.map.GeoStationCollection;
import app.map.NotInSetPredicate;
import app.map.StationFilterPredicate;
import app.map.StationKeyFunction;
import app.map.StationKeyToInt;

import android.content.Context;
import android.text.TextUtils;

import com.galrarel.airquality.AirApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.xmlpull.v1.XmlPullParser;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import org.joda.time.DateTime;

import org.joda.time.base.BaseDateTime;

/**
 * Station list backed by a file; the in-map stations and the ordered list stationList are kept in
 * step. Pinned entries always sit before unpinned ones in stationList.
 */
public final class OfflineStationCollection extends GeoStationCollection implements SelectableItemSource, XmlResponseHandler {
    public static boolean initialized=false;
    public static OfflineStationCollection offlineInstance = null;
    public static OfflineStationCollection onlineInstance = null;
    /**
     * Cap applied by addToList: when the list holds this many entries the last one is dropped
     * before the insert, and zero or less turns the cap off.
     */
    public int maxSize = 50;
    public String fileName = "BsvGeoPoints.txt";
    public boolean ignoreErrors = false;
    public BsvRequest callback;
    public String lastKey;
    public ArrayList<GeoPoint> stationList;
    /**
     * Cap on how many distinct stations handleXml keeps from one document.
     */
    public int maxStations = 1000;
    /**
     * Dirty flag set by list changes and cleared by loadFromFile and by saveAsync just before it
     * starts a write.
     */
    public boolean modified = false;
    /** Set by AirApplication.refreshAllSync while it refreshes the widget and offline stations. */
    public boolean isRefreshing = false;
    /** Set when the last server search of SearchDialog has answered (CallbackDispatcher.onComplete). */
    public boolean searchDone = false;

    /**
     * Picks a widget's station key in a fixed order: the first entry of the offline list, then the
     * AirStationLast setting, then the first entry of the online instance, then a fixed key.
     * Whichever key is chosen is saved for the widget before it is returned, and a Throwable on
     * the way also ends in the fixed key.
     */
    public static String getDefaultKey(Context context, int widgetId) {
        String ret = null;
        try {
            if (!TextUtils.isEmpty(ret = OfflineStationCollection.getOfflineInstance(context).getFirstKey())) {
                setAirStationKeyStatic(context, ret, widgetId);
                return ret;
            }
            if (TextUtils.isEmpty(ret)) {
                ret = AirSettings.getInstance(context).getString("AirStationLast", null);
            }
            if (!TextUtils.isEmpty(ret)) {
                setAirStationKeyStatic(context, ret, widgetId);
                return ret;
            }
            if (!TextUtils.isEmpty(ret = OfflineStationCollection.getOnlineInstance().getFirstKey())) {
                if (!TextUtils.isEmpty(ret)) {
                    setAirStationKeyStatic(context, ret, widgetId);
                    return ret;
                }
            }
        } catch (Throwable ee) {
            AppLog.traceError("AirStations", "getDefaultAirStationKeyStatic", ee);
        }
        ret = "130_126604_x_-11824_y_3405";
        setAirStationKeyStatic(context, ret, widgetId);
        return ret;
    }

    /**
     * Created lazily and marked global; createStation on the offline instance goes through this
     * instance to obtain AirStation objects.
     */
    public synchronized static OfflineStationCollection getOnlineInstance() {
        if (onlineInstance == null) {
            onlineInstance = new OfflineStationCollection();
            onlineInstance.global = true;
        }
        return onlineInstance;
    }

    /**
     * The first call reads the file synchronously while holding the class lock. A failed load is
     * only logged and the instance is still kept, so later calls return it without loading again.
     */
    public static synchronized OfflineStationCollection getOfflineInstance(Context context) {
        if (offlineInstance == null) {
            long start = System.currentTimeMillis();
            OfflineStationCollection.offlineInstance = new OfflineStationCollection();
            OfflineStationCollection.offlineInstance.offline = true;
            try {
                OfflineStationCollection.offlineInstance.loadFromFile(context);
            } catch (Throwable ee) {
                AppLog.traceError("AirStations", "getOffLineInstance ", ee);
            }
            long duration = System.currentTimeMillis() - start;
            AppLog.trace("AirStations", "getOffLineInstance loadFromFile=" + ((Map) OfflineStationCollection.offlineInstance.stations).size() +" duration=" + duration );
        }
        return OfflineStationCollection.offlineInstance;
    }

    public static void refreshFromInternetSync(AirApplication application, String[] keys, String[] exceptKeys) {
        try {
            // A null exceptKeys gives a null set to NotInSetPredicate; a null keys array throws
            // inside the try and is only logged.
            Set<String> exceptKeysSet = exceptKeys == null ? null : Arrays.stream(exceptKeys).collect(Collectors.toSet());
            List<String> keysList = (List<String>) Arrays.stream(keys)
                    .filter(new NotInSetPredicate(exceptKeysSet))
                    .filter(new StationFilterPredicate(1))
                    .collect(Collectors.toList());
            AppLog.trace("AirStations", "refreshFromInternetSync will keys:" + AppLog.listToString(keysList) + " original=" + AppLog.arrayToString(keys) + " except=" + AppLog.arrayToString(exceptKeys));
            // Each remaining key is mapped through StationKeyToInt and the results are summed,
            // which gives the update count that is logged.
            int ret = keysList.stream().mapToInt(new StationKeyToInt(application)).sum();
            AppLog.trace("AirStations", "refreshFromInternetSync:  updated: " + ret + " from:" + AppLog.arrayToString(keys) + " except=" + AppLog.arrayToString(exceptKeys));
        } catch (Throwable e) {
            AppLog.traceError("AirStations", "refreshFromInternetSync", e);
        }
    }

    /**
     * Stores the key for the widget through the online instance. An empty key is only logged, and
     * any failure is logged rather than thrown.
     */
    public static void setAirStationKeyStatic(Context context, String key, int widgetId) {
        try {
            if (!TextUtils.isEmpty(key)) {
                OfflineStationCollection.getOnlineInstance().saveWidgetStation(context, key, widgetId);
            }
            AppLog.trace("AirStations", "setAirStationKeyStatic widgetID=" + widgetId + " key=" + AppLog.truncate(15000, key));
        } catch (Throwable ee) {
            AppLog.traceError("AirStations", "setAirStationKeyStatic", ee);
        }
    }

    /**
     * Returns false for a null station, an empty key or a Throwable; otherwise the station ends up
     * in both the list and the map, and modified is set.
     */
    public boolean addToList(GeoPoint stationSearch) {
        try {
            if (stationSearch == null || TextUtils.isEmpty(stationSearch.key)) {
                return false;
            }
            int start = 0;
            if (stationList == null) {
                stationList = new ArrayList<>();
                start = -1;
            } else {
                // Re-adding a key removes the old entry first, so it does not count against
                // maxSize. If only the old entry had coordinates, they are copied onto the new
                // one.
                start = indexOfKey(stationSearch.key);
                if (start >= 0) {
                    GeoPoint station = stationList.remove(start);
                    if ((station != null) && !stationSearch.hasCoordinates() && station.hasCoordinates()) {
                        stationSearch.setLatitude(station.latitude);
                        stationSearch.setLongitude(station.longitude);
                    }
                }
            }
            // Eviction drops the tail entry from both the list and the map. With maxSize 50 and 50
            // entries, adding a new key removes entry 49 and makes room for the insert.
            if ((stationList.size() >= maxSize) && (maxSize > 0)) {
                GeoPoint last = stationList.get(stationList.size() - 1);
                ((Map) stations).remove(last.key);
                stationList.remove(stationList.size() - 1);
            }
            // Pinned stations go to the head, and unpinned ones go right after the pinned block.
            // For [P1, P2, U1], a new unpinned station is inserted at index 2, before U1.
            int index = stationSearch.isPinned() ? 0: firstUnpinnedIndex();
            if (index < 0) index = 0;
            stationList.add(index, stationSearch);
            addStation(stationSearch, false, null);

            modified = true;

            return true;
        } catch (Throwable e) {
            AppLog.traceError("AirStations", "addToList", e);
        }
        return false;
    }

    /**
     * Scans from the end, so with duplicate keys the last match wins; a null station key is
     * compared as the empty string. indexOf scans from the start instead.
     */
    public int indexOfKey(String key) {
        if (stationList == null || key == null) return -1;
        try {
            for (int i = stationList.size() - 1; i >= 0; i--) {
                GeoPoint station = stationList.get(i);
                String value = station.key;
                if (value == null) value = "";
                if (value.compareTo(key) == 0) {
                    return i;
                }
            }
        } catch (Throwable ee) {
            AppLog.traceError("AirStations", "find", ee);
        }
        return -1;
    }

    /**
     * Gives the key of the first list entry, or null when the list is null or empty; the map is
     * not consulted.
     */
    public String getFirstKey() {
        String ret = getLabel(0);
        if (TextUtils.isEmpty(ret)) {
            if (stationList == null) return null;
            if (stationList.size() == 0) return null;
            ret = stationList.get(0).key;
        }
        return ret;
    }

    /**
     * Returns the size when every entry is pinned and 0 when there is no list, so the result is a
     * valid insert index. For [P1, P2] it gives 2.
     */
    public int firstUnpinnedIndex() {
        if (stationList == null) return 0;
        int size = stationList.size();
        for (int index = 0; index < size; index++) {
            if (!stationList.get(index).isPinned()) {
                return index;
            }
        }
        return size;
    }

    /**
     * Without a list, keys come from the map in the map's own order. With a list, they follow list
     * order and include only entries that StationFilterPredicate(0) accepts.
     */
    public String[] getKeys() {
        if (stationList == null) {
            if (stations == null) {
                return null;
            }
            String[] ret = (String[]) ((Map) stations).keySet().stream().toArray(new StringArrayFactory(1));
            return ret;
        }
        String[] ret = (String[]) stationList.stream()
                .filter(new StationFilterPredicate(0))
                .map(new StationKeyFunction())
                .toArray(new StringArrayFactory(2));
        return ret;
    }

    public GeoPoint getStation(int position) {
        if (stationList == null || position < 0 || position >= stationList.size()) return null;
        return stationList.get(position);
    }

    /**
     * Replaces the contents with the file's through handleXml. A null context, an empty file or an
     * exception leaves the current data as it was.
     */
    public void loadFromFile(Context context) {
        String fileName2 = fileName;
        try {
            if (context == null) {
                AppLog.traceError("AirStations", "loadFomFile null context", null);
                return;
            }
            long time = System.currentTimeMillis();
            String text = AppUtils.loadFromFileFast(context, fileName2, "AirStations");
            if (TextUtils.isEmpty(text)) {
                AppLog.traceError("AirStations", "loadFomFile empty file", null);
                return;
            }
            boolean resp = handleXml(DialogNav.createXmlParser(text), text);
            // Parsing goes through createStation, whose addToList sets modified on the offline
            // instance. The loaded data matches the file, so the flag is cleared to avoid writing
            // it straight back.
            modified = false;
            long time2 = System.currentTimeMillis();
            AppLog.trace("AirStations", "loadFomFile from " + fileName2 + " parse=" + resp + " count=" + ((Map) stations).size() + " time=" + (time2- time));
        } catch (Throwable e) {
            AppLog.traceError("AirStations", "loadFomFile", e);
        }
    }

    /**
     * The key is the station attribute when present. Otherwise it is built from gID, W and F, with
     * missing values as "0", so gID=5, no W and F=7 gives GEO_ID_5_0_7. Returns null when
     * parseXmlAttributes rejects the element.
     */
    public AirStation parseStation(XmlPullParser parser, AirApplication application) {
        GeoPoint stationSearch;
        String key = parser.getAttributeValue(null, "station");
        if (TextUtils.isEmpty(key)) {
            String id = parser.getAttributeValue(null, "gID");
            if (TextUtils.isEmpty(id)) {
                id = "0";
            }
            String w = parser.getAttributeValue(null, "W");
            if (TextUtils.isEmpty(w)) {
                w = "0";
            }
            String b = parser.getAttributeValue(null, "F");
            if (TextUtils.isEmpty(b)) {
                b = "0";
            }
            key = "GEO_ID_" + id + "_" + w + "_" + b;
        }
        stationSearch = createStation(application, key);
        if (!stationSearch.parseXmlAttributes(parser)) {
            return null;
        }
        return (AirStation) stationSearch;
    }

    /**
     * modified is cleared before the worker thread starts, so a change made while the file is
     * being written sets it again and leads to another save.
     */
    public void saveAsync(Context context) {
        if (modified) {
            if (context == null) {
                AppLog.traceError("AirStations", "saveAsync false context == null ", null);
                return;
            }
            modified = false;
            new Thread(new FileDeleteTask(7,this,context)).start();
        } else {
            AppLog.trace("AirStations", "saveAsync false. mModified=" + modified + ". ");
        }
    }

    /**
     * Writes the ordered list to fileName, one &lt;l .../&gt; line per station as toXml gives it, the
     * form handleXml reads back. saveAsync runs this on a worker thread.
     */
    public boolean saveToFile(Context context) {
        try {
            // The loop runs over a copy of stationList, so list edits made on other threads during
            // the write do not disturb it.
            ArrayList<GeoPoint> list = stationList == null ? new ArrayList<>() : new ArrayList<>(stationList);
            long time = System.currentTimeMillis();
            StringBuilder text = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<BsvGeoPoints>\n");
            for (GeoPoint station : list) {
                if (station != null && !TextUtils.isEmpty(station.key)) {
                    text.append(station.toXml()).append('\n');
                }
            }
            text.append("</BsvGeoPoints>\n");
            boolean ret = AppUtils.saveToFile(context, fileName, text.toString(), "AirStations");
            AppLog.trace("AirStations", "saveToFile " + fileName + " count=" + list.size() + " ret=" + ret + AppLog.durationSince(time));
            return ret;
        } catch (Throwable e) {
            AppLog.traceError("AirStations", "saveToFile", e);
        }
        return false;
    }

    @Override
    public int find(int position, int next, boolean test) {
        try {
            if ((next != -1) && (next != 1)) {
                AppLog.traceError("AirStations", "move offset should be 1 or -1. but offset=" + next + " testOnly=" + test, null);
                return -1;
            }
            if ((stationList == null) || (position < 0)) {
                AppLog.traceError("AirStations", "move from=" + position + " testOnly=" + test, null);
                return -1;
            }
            if (position >= stationList.size()) {
                AppLog.traceMaybeError("AirStations", "move from=" + position + " size=" + stationList.size() + " testOnly=" + test, !test);
                return -1;
            }
            int to = position + next;
            if ((to < 0) || (to >= stationList.size())) {
                AppLog.traceMaybeError("AirStations", "move to=" + to + " size=" + stationList.size() + " testOnly=" + test, !test);
                return -1;
            }
            GeoPoint from = stationList.get(position);
            GeoPoint toData = stationList.get(to);
            if (from.isPinned() != toData.isPinned()) {
                AppLog.traceMaybeError("AirStations", "move diff isPinned. to=" + position + " from=" + position + " testOnly=" + test, !test);
                return -1;
            }
            // Removing and then inserting at to swaps neighbours: [A, B, C] with position 0 and
            // next 1 becomes [B, A, C].
            if (!test) {
                stationList.remove(position);
                stationList.add(to, from);
            }
            if (!test) {
                modified = true;
                saveAsync(AirApplication.contextOrDefault(null));
            }
            AppLog.trace("AirStations", "move from=" + position + " to=" + to + " testOnly=" + test);
            return test ? position : to;
        } catch (Throwable e) {
            AppLog.traceError("AirStations", "move position=" + position, e);
        }
        return -1;
    }

    @Override
    public boolean handleXml(XmlPullParser parser, String key) {
        if (parser == null) {
            return false;
        }
        int errors = 0;
        try {
            long time = System.currentTimeMillis();
            int type = parser.getEventType();
            ArrayList<GeoPoint> stationsSimple = new ArrayList<>();
            HashMap<String, GeoPoint> stationsByKey = new HashMap();
            GeoPoint stationSearch;
            AirApplication application = AirApplication.instance;
            // The size check runs before every event, so with maxStations 1000 reading stops once
            // 1000 distinct stations are held, and later elements are never parsed.
            while (type != XmlPullParser.END_DOCUMENT && stationsSimple.size() < maxStations) {
                String parserName = parser.getName();
                if (type == XmlPullParser.START_TAG && (DialogNav.equalsOrBothEmpty("l", parserName) || DialogNav.equalsOrBothEmpty("ltide", parserName))) {
                    stationSearch = parseStation(parser, application);
                    if (stationSearch != null) {
                        String key2 = stationSearch.key;
                        if (!TextUtils.isEmpty(key2)) {
                            if (!stationsByKey.containsKey(key2)) {
                                stationsByKey.put(key2, stationSearch);
                                stationsSimple.add(stationSearch);
                            }
                        } else {
                            errors++;
                        }
                    } else {
                        errors++;
                    }
                }
                type = parser.next();
            }
            // Both collections are replaced only after the whole document is read. If parsing
            // throws, the current data stays as it was, and stationList entries added by
            // createStation during parsing are discarded here.
            if (stationList != null) {
                stationList.clear();
            }
            ((Map) stations).clear();
            for (GeoPoint station : stationsSimple) {
                ((Map) stations).put(station.key, station);
            }
            stationList = stationsSimple;
            AppLog.trace("AirStations", "parse count=" + ((Map) stations).size() + " errors=" + errors + " dublication=0 " + AppLog.durationSince(time));
            return true;
        } catch (Throwable e) {
            AppLog.traceError("AirStations", "parse", e);
        }
        return false;
    }

    @Override
    public boolean isAvailable(int pos) {
        try {
            if ((stationList == null) || (pos < 0)) {
                AppLog.traceError("AirStations", "delete position=" + pos + " testOnly=" + false, null);
            }
            if (pos >= stationList.size()) {
                AppLog.traceError("AirStations", "delete position=" + pos + " size=" + stationList.size() + " testOnly=" + false, null);
            }
            GeoPoint station = stationList.get(pos);

            ((Map) stations).remove(station.key);
            stationList.remove(pos);

            modified = true;
            saveAsync(AirApplication.contextOrDefault(null));

            AppLog.trace("AirStations", "delete position=" + pos + " size=" + stationList.size() + " testOnly=" + false);
            return true;
        } catch (Throwable e) {
            AppLog.traceError("AirStations", "delete position=" + pos, e);
        }
        return false;
    }

    @Override
    public int indexOf(Object t) {
        try {
            if (t == null || stationList == null) return -1;
            if (!(t instanceof GeoPoint)) {
                return -1;
            }
            String key = ((GeoPoint) t).key;
            if (TextUtils.isEmpty(key)) {
                return -1;
            }
            int size = stationList.size();
            for (int i = 0; i < size; i++) {
                if (DialogNav.equalsOrBothEmpty(key, (stationList.get(i).key))) {
                    return i;
                }
            }
        } catch (Throwable e) {
            AppLog.traceError("AirStations", "getPosition", e);
        }
        return -1;
    }

    @Override
    public int findNext(int pos, boolean value) {
        if ((value == isSelectable(pos)) || (pos < 0)) {
            return -1;
        }
        GeoPoint station = getStation(pos);
        if (station == null) {
            return -1;
        }
        try {
            GeoPoint.pinnedMap.put(station.key, value);
        } catch (Throwable e) {
            AppLog.traceError(station.getLogTag(), "setPinned", e);
        }
        stationList.remove(pos);

        // The index is taken after the removal: for [P1, P2, U1, U2] with pos 3,
        // firstUnpinnedIndex over [P1, P2, U1] is 2, so the station is put back just before U1.
        int posNew = firstUnpinnedIndex();
        stationList.add(posNew, station);
        AppLog.trace("AirStations", "setPinned posRet=" + posNew+ " oldPosition=" + pos + " " + station.toString());

        modified = true;
        saveAsync(AirApplication.contextOrDefault(null));

        return posNew;
    }

    @Override
    public boolean isSelectable(int pos) {
        GeoPoint station = getStation(pos);
        if (station == null) {
            return false;
        }
        return station.isPinned();
    }

    @Override
    public int getCount() {
        return stationList == null ? 0 : stationList.size();
    }

    @Override
    public String getLabel(int position) {
        GeoPoint station = getStation(position);
        return station == null ? null : station.key;
    }

    @Override
    public Object getItem(int position) {
        return getStation(position);
    }

    @Override
    public String formatLabel(int position,int type,Context context, String value) {
        String ret;
        GeoPoint station = getStation(position);
        if(station == null) return value;
        if(type == 0) {
            ret =station.getName();
        } else if(type == 1) {
            Context appContext = AirApplication.contextOrDefault(context);
            if (station.isTemporary() && appContext != null) {
                ret = appContext.getString(R.string.status_updating);
            } else {
                BaseDateTime time = station.loadedTime;
                // A loadedTime of zero millis counts as never loaded, so the label falls back to
                // value.
                if (time != null && appContext != null && time.getMillis() != 0L) {
                    StringBuilder builder = new StringBuilder().append(appContext.getString(R.string.updated)).append(": ");
                    DateTime instant = station.loadedTime;
                    String formatted;
                    if (instant == null) {
                        formatted = "?";
                    } else {
                        DateTimeFormatter formatter = TimeFormats.cachedFormat;
                        // TimeFormats.cachedFormat is used when set, otherwise the ISO date-time format.
                        formatted = formatter == null ? ISODateTimeFormat.dateTime().print(instant) : formatter.print(instant);
                    }
                    ret = builder.append(formatted).toString();
                } else {
                    ret = null;
                }
            }
        } else {
            ret = null;
        }
        return ret != null ? ret : value;
    }

    @Override
    public GeoPoint createStation(Context ctx ,String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        AirStation station = (AirStation) ((Map) stations).get(key);
        if (station != null) {
            return station;
        }
        if (!offline) {
            station = new AirStation(key);
            addStation(station, false, null);
            return station;
        }
        // offLine case
        station = (AirStation)getOnlineInstance().createStation(ctx, key);
        addToList(station);
        return station;
    }

    @Override
    public String getLogTag() {
        return "AirStations";
    }

    @Override
    public String getWidgetStationKey(Context context, int widgetId) {
        String ret =  super.getWidgetStationKey(context,widgetId);
        if((TextUtils.isEmpty(ret) && (widgetId != 0))) {
            ret = getDefaultKey(context,widgetId);
        }
        return ret;
    }

    @Override
    public String toString() {
        return super.toString() + ", list size=" + getCount();
    }

    /**
     * Marks search results, inserts the station through addToList and schedules a save. Returns
     * false only when addToList fails or a Throwable is caught.
     */
    public boolean addAndSave(Context context, GeoPoint station, boolean fromSearch) {
        try {
            if (context == null) {
                AppLog.traceError("AirStations", "addAndSave context is null ", null);
                return true;
            }
            if (station == null) {
                AppLog.traceError("AirStations", "addAndSave BsvGeoPoint is null ", null);
                return true;
            }
            String key = station.key;
            if (TextUtils.isEmpty(key)) {
                AppLog.traceError("AirStations", "addAndSave isEmpty key ", null);
                return true;
            }
            indexOfKey(key);
            long start = System.currentTimeMillis();
            if (fromSearch) {
                station.fromSearch = true;
            }
            if (!addToList(station)) {
                return false;
            }
            long end = System.currentTimeMillis();
            AppLog.trace("AirStations", "addAndSaveSearchList " + station.key + " duration=" + (end - start));
            saveAsync(context);
            return true;
        } catch (Throwable e) {
            AppLog.traceError("AirStations", "find", e);
            return false;
        }
    }
}
