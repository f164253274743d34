/*
 * Models an air-quality station that is read from XML attributes, refreshed from a web service and
 * shown as a map marker. refreshFromInternet builds a request URL from either a GEO_ID_ key or the
 * coordinates, and hands the response to handleXml through a callback. handleXml groups the parsed
 * items by day, merges the preferred item into this station, and picks a name and position from
 * several candidates. The offline station collection is shared state: getName and handleXml look
 * up the station stored there under the same key and prefer its name, and saveToFile writes this
 * station into it.
 */
package app.airquality;

import app.core.CallbackDispatcher;
import app.dialog.AppLog;
import app.dialog.BsvActivity;
import app.dialog.DialogNav;
import app.dialog.BsvRequest;
import app.dialog.ConfirmDialog;
import app.dialog.StateFlags;
import app.map.GeoPoint;
import app.map.MapPreferences;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.galrarel.airquality.AirApplication;
import com.galrarel.bsvairqualitylib.AirQualityActivityMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public final class AirStation extends StationBase {
    @SuppressWarnings("CanBeFinal")
    public ArrayList<AirDay> airItems = new ArrayList<>();
    public String statusText;

    public String note;
    public String url;
    public String forum;
    public String info;
    /**
     * Request from the most recent refresh. While it is active, isTemporary is true and further
     * refreshes are skipped.
     */
    public BsvRequest loader;

    public AirStation(String key) {
        super(key);
        iconRes = R.drawable.ic_place_station;
    }

    @Override
    public boolean isValid() {
        return isDataValid();
    }

    @Override
    public boolean isDataValid() {
        // A station is valid only with a non-empty key and coordinates. isValid delegates here.
        return !TextUtils.isEmpty(key) && hasCoordinates();
    }

    @Override
    public boolean parseXmlAttributes(XmlPullParser parser) {
        if (parser == null) return false;

        // If the base class handles the attributes, that result is returned and nothing below
        // runs.
        if (super.parseXmlAttributes(parser)) return true;

        setLongitude(DialogNav.parseDoubleOrNaN(parser.getAttributeValue(null,"Lon")));
        setLatitude(DialogNav.parseDoubleOrNaN(parser.getAttributeValue(null,"Lat")));

        String N=parser.getAttributeValue(null,"N");
        String C=parser.getAttributeValue(null,"C");
        String S=parser.getAttributeValue(null,"S");

        // fullName is joined in two steps with ", ": first N with C, then that result with S.
        fullName= DialogNav.joinNonEmpty(N, C, false, ", ");
        fullName=  DialogNav.joinNonEmpty(fullName, S, false, ", ");

        // A station read without a key or coordinates is reported as a failed parse.
        return isDataValid();
    }

    @Override
    public boolean merge(GeoPoint p) {
        if (p == null) return false;

        // Rank, category and AQI are captured before super.merge so a change can be detected
        // afterwards. For example, an AQI of 40 that becomes 55 sets needsUpdate.
        final int listPriority = getRank();

        final int c = category;
        final int a = aqi;

        super.merge(p);

        if (p instanceof AirStation) {
            final AirStation ap = (AirStation) p;

            // Only non-empty values from the other station overwrite these. The name comes from
            // ap.getName(), which prefers the offline-stored name. The other station's list object
            // is taken as it is, so both stations then refer to the same list.
            if (!TextUtils.isEmpty(ap.note)) note = ap.note;
            if (!TextUtils.isEmpty(ap.url)) url = ap.url;

            if (!TextUtils.isEmpty(ap.fullName))
                fullName = ap.getName();

            if (!ap.airItems.isEmpty()) airItems = ap.airItems;
        }

        if (listPriority != getRank() || c != category || a != aqi)
            needsUpdate = true;

        return true;
    }

    @Override
    public boolean refreshFromInternet(final Context context, final boolean isUserRequest, StateFlags activity) {
        if (TextUtils.isEmpty(key)) {
            AppLog.traceError(AirStation.class.getSimpleName(), "refreshFromInternet mKey is null", null);
            return false;
        }

        // A load is needed for a user request, when nothing is loaded, when there is no timestamp,
        // or when the data is more than an hour old. The age is in whole seconds, so 3,600,999 ms
        // gives 3600, which is not over 3600 and skips the load.
        boolean needLoad = isUserRequest || !isLoaded() || loadTimestamp == 0 || ((System.currentTimeMillis() - loadTimestamp) / 1000 > 1 * 60 * 60);
        if (!needLoad) return false;

        // && binds tighter than ||. An active loader blocks every request, while a refusal from
        // canRetry(5000) blocks only requests the user did not make.
        if (loader != null && (!isUserRequest && !loader.canRetry(5000) || loader.isActive()))
            return false;

        double latitude = this.latitude;
        double longitude = this.longitude;

        String url;
        // NaN coordinates are replaced by the default map location, but only in these local
        // copies. The station's own fields stay NaN.
        if ((Double.isNaN(latitude) || Double.isNaN(longitude))) {
            AirSettings.getInstance(context);
            LatLng latLng = MapPreferences.getDefaultLocation();
            latitude = latLng.latitude;
            longitude = latLng.longitude;

            AppLog.traceError(AirStation.class.getSimpleName(), "will refreshFromInternet lat and lon is NAN  always=" + isUserRequest + " " + getKeyNoNull(), null);
        }


        // For example, key GEO_ID_123_US_x gives s1 "123_US_x", id "123" and iso "US", so loc is
        // "US&geoID=123". Without a second underscore (GEO_ID_123), id and iso are both "123". A
        // trailing underscore (GEO_ID_123_) leaves iso empty.
        if (key.startsWith("GEO_ID_")) {
            // key layout: GEO_ID_<id>[_<iso>[_...]]
            String s1 = key.substring("GEO_ID_".length());
            String id = s1;
            String iso = s1;
            int i=s1.indexOf("_");
            if (i > 0) {
                iso = s1.length() > i + 1 ? s1.substring(i + 1) : "";
                id = s1.substring(0, i);

                i=iso.indexOf("_");
                if (i > 0) {
                    iso = iso.substring(0, i);
                }
            }
            String loc = String.format(Locale.US, "%1$s&geoID=%2$s", iso, id);

            // Positional arguments: the key fills %1$s as the value of the last parameter, loc
            // fills %2$s, and %3$s is empty.
            url = String.format(Locale.US, "galrarel://wsi/wsiservices.aspx?loc=%2$s%3$s&_galrarel_params_&unit=m&air=1&tideDays=0&tideMode1=s&archive365=0&EarthQuake=0&HourlyFC=0&DailyFC=0&Maps=0&Alerts=0&%4$s=%1$s", key, loc, "","aqiGeoIDCode");

        } else {
            // %f writes six decimals, so 32.1 becomes 32.100000. Locale.US keeps the decimal
            // separator a dot.
            String latLonName = String.format(Locale.US, "GEOLOC:%1$f;%2$f", latitude, longitude);
            String param = "";
            url = String.format(Locale.US, "galrarel://wsi/wsiservices.aspx?loc=%2$s%3$s&_galrarel_params_&unit=m&air=1&tideDays=0&tideMode1=s&archive365=0&EarthQuake=0&HourlyFC=0&DailyFC=0&Maps=0&Alerts=0&%4$s=%1$s", key, latLonName, param,"aqiCode");
        }

        AppLog.trace(AirStation.class.getSimpleName(), "will refreshFromInternet always=" + isUserRequest + " " + getKeyNoNull() + " url=" + url);

        StoreCallback bsvAirCallback=new StoreCallback(this,context,activity,0) {
            @SuppressWarnings("unused")
            public boolean handleXml(AirStation station, Context context, StateFlags activity2, XmlPullParser parser, String xmlText) {
                // Delegates to the station's handleXml, which succeeds only when at least one day
                // group was parsed.
                if (station==null || context==null) return false;

                return station.handleXml(parser, xmlText);
            }
        };

        // The new request replaces any earlier one before it is enqueued, so isTemporary and the
        // retry check in this method follow the latest request.
        loader = new BsvRequest();
        return loader.enqueue(this,context,url,bsvAirCallback,0);
    }

    @Override
    public boolean saveToFile(Context context) {
        // The offline collection is updated only after the base save succeeds.
        if (!super.saveToFile(context)) return false;

        OfflineStationCollection stationStore = OfflineStationCollection.getOfflineInstance(context);
        stationStore.addAndSave(context, this,true);

        return true;
    }

    @Override
    public boolean handleXml(XmlPullParser parser, String xmlText) {

        if (parser == null) {
            AppLog.traceError(AirStation.class.getSimpleName(), "parse empty xml", null);

            return false;
        }

        boolean result = false;
        int parseErrors = 0;
        final long t = System.currentTimeMillis();
        try {
            int type = parser.getEventType();
            StationBase lastItem = null;
            String currentTagName = null;
            final ArrayList<AirDay> airItems = new ArrayList<>();
            // The station stored offline under this key supplies the first-choice name and
            // position. They are dropped later if the AirQuality position is far from the stored
            // one.
            final GeoPoint geoPoint = OfflineStationCollection.getOfflineInstance(AirApplication.instance).getStation(null,key, false);
            String oldName=geoPoint == null ? null : geoPoint.fullName;
            LatLng oldLatLng=geoPoint == null ? null : geoPoint.getLatLng();
            String newNameAirItem = null;
            String newNameLN = null;
            LatLng geoLatLng = null;
            LatLng aqLatLng = null;

            AirDay airConditions=null;

            AirSettings prefs=AirSettings.getInstance(null);

            // Only START_TAG and TEXT events do work. Other events just advance the parser.
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    currentTagName = parser.getName();

                    if (!TextUtils.isEmpty(currentTagName)) {
                        // A geo tag always sets geoLatLng, and invalid coordinates reset it to
                        // null. A geoWSI tag is used only while no geo position is held, so a
                        // valid geo position wins whatever the order.
                        if (TextUtils.equals("geo", currentTagName)) {
                            double lon = DialogNav.parseDoubleOrNaN(parser.getAttributeValue(null,"lon"));
                            double lat = DialogNav.parseDoubleOrNaN(parser.getAttributeValue(null,"lat"));
                            if (GeoPoint.isValidCoordinate(lon,lat)) {
                                geoLatLng = new LatLng(lat, lon);
                            } else {
                                geoLatLng = null;
                            }
                        } else if (TextUtils.equals("geoWSI", currentTagName) && geoLatLng == null) {
                            double lon = DialogNav.parseDoubleOrNaN(parser.getAttributeValue(null,"lon"));
                            double lat = DialogNav.parseDoubleOrNaN(parser.getAttributeValue(null,"lat"));
                            if (GeoPoint.isValidCoordinate(lon,lat)) {
                                geoLatLng = new LatLng(lat, lon);
                            } else {
                                geoLatLng = null;
                            }
                        } else if (TextUtils.equals("AdsParams", currentTagName) && prefs!=null) {
                            // Missing attributes keep the stored values, which default to 72 and
                            // 1. Only the fallback for AdsRewardedEnabled is normalised to 0 or 1;
                            // a parsed value is stored as it is.
                            prefs.putInt("AdsOpenPeriodHours",DialogNav.parseIntOr(parser.getAttributeValue(null,"AdsOpenPeriodHours"),prefs.getInt("AdsOpenPeriodHours", 72)));
                            final int AdsRewarded = DialogNav.parseIntOr(parser.getAttributeValue(null,"AdsRewardedEnabled"), prefs.getInt("AdsRewardedEnabled",1)!=0 ? 1 : 0);
                            prefs.putInt("AdsRewardedEnabled", AdsRewarded);
                        } else if (TextUtils.equals("AQIs", currentTagName)  && prefs != null) {
                            // forum and info are written to the preferences only when non-empty.
                            // note and url are assigned to this station regardless.
                            forum = DialogNav.urlDecode(parser.getAttributeValue(null,"forum"));
                            info = DialogNav.urlDecode(parser.getAttributeValue(null,"info"));
                            if (!TextUtils.isEmpty(forum)) prefs.putString("Forum", forum);
                            if (!TextUtils.isEmpty(info)) prefs.putString("AirQualityInfoUrl", info);
                            note = DialogNav.urlDecode(parser.getAttributeValue(null,"note"));
                            url = DialogNav.urlDecode(parser.getAttributeValue(null,"url"));
                        } else if (TextUtils.equals("AirQuality", currentTagName)) {
                            // Each AirQuality element is parsed into a fresh item. The first item
                            // with valid coordinates sets aqLatLng. The first non-empty name from
                            // an item whose satellite is not 1 becomes the item-name candidate.
                            StationBase item = new StationBase(null);
                            if (item.handleXml(parser, null)) {
                                if (aqLatLng == null) {
                                    double lon = item.longitude;
                                    double lat = item.latitude;
                                    if (GeoPoint.isValidCoordinate(lon,lat)) {
                                        aqLatLng = new LatLng(lat, lon);
                                    } else {
                                        aqLatLng = null;
                                    }
                                }
                                if (TextUtils.isEmpty(newNameAirItem) && !TextUtils.isEmpty(item.fullName) && item.satellite != 1)
                                    newNameAirItem = item.fullName;

                                int day = item.day;
                                // Days 0–99 index the list, which is padded with empty groups. On
                                // an empty list, day 2 adds AirDay(0), AirDay(1) and AirDay(2) and
                                // fills the last. Day -1 goes to a separate group. Other days are
                                // dropped, but the item still becomes lastItem.
                                if (day >= 0 && day < 100) {
                                    while (airItems.size() <= day) {
                                        airItems.add(new AirDay(airItems.size()));
                                    }
                                    AirDay airDay = (day >= 0 && day < airItems.size()) ? airItems.get(day) : null;
                                    if (airDay != null) {
                                        airDay.addItem(item);
                                    }
                                }else if (day == -1 ) {
                                    if( airConditions == null) {
                                        airConditions = new AirDay(0);
                                    }
                                    airConditions.addItem(item);
                                }
                                lastItem = item;
                            } else {
                                parseErrors++;
                            }
                        }
                    }
                } else if (type == XmlPullParser.TEXT) {
                    // Text inside LN becomes the LN name candidate. Text inside AirQuality fills
                    // the last item's archiveValues, but only when the item already has that
                    // array; its length sets how many values are read.
                    if (!TextUtils.isEmpty(currentTagName)) {
                        if (TextUtils.equals("LN", currentTagName)) {
                            newNameLN = parser.getText();
                        }
                        if (TextUtils.equals("AirQuality", currentTagName)) {
                            if (lastItem != null) {
                                String archiveValuesStr = parser.getText();

                                if (lastItem.archiveValues != null) {
                                    if (TextUtils.isEmpty(archiveValuesStr))
                                        lastItem.archiveValues = null;
                                    else {
                                        int[] archiveValues = lastItem.archiveValues;
                                        int count = archiveValues.length;
                                        if (count <= 0) {
                                            archiveValues = null;
                                        } else {
                                            // Slots start as Integer.MIN_VALUE, so positions the
                                            // text does not reach stay marked as missing.
                                            for (int i = 0; i < count; i++) {
                                                archiveValues[i] = Integer.MIN_VALUE;
                                            }
                                            // integers separated by any other character, '-' makes the current one negative
                                            int textLength = archiveValuesStr.length();
                                            int sign = 1;
                                            int index = 0;
                                            boolean hasValue = false;
                                            int value = 0;
                                            boolean complete = false;
                                            // Trace with count 4 and text "12,-3,,7": the first
                                            // comma stores 12 and the second stores -3. The empty
                                            // field stores nothing because hasValue is false. The
                                            // final digit completes 7. The result is [12, -3, 7,
                                            // MIN_VALUE]. A lone '-' counts as a value and stores
                                            // 0, and values beyond count are ignored.
                                            for (int pos = 0; pos < textLength && index < count; pos++) {
                                                char ch = archiveValuesStr.charAt(pos);
                                                if (ch == '-') {
                                                    hasValue = true;
                                                    sign = -1;
                                                } else if (ch >= '0' && ch <= '9') {
                                                    value = value * 10 + (ch - '0');
                                                    hasValue = true;
                                                } else {
                                                    complete = hasValue;
                                                }
                                                if (pos == textLength - 1) {
                                                    complete = hasValue;
                                                }
                                                if (complete) {
                                                    archiveValues[index] = value * sign;
                                                    index++;
                                                    sign = 1;
                                                    hasValue = false;
                                                    value = 0;
                                                    complete = false;
                                                }
                                            }
                                        }
                                        lastItem.archiveValues = archiveValues;

                                    }
                                }
                            }
                        }
                    }
                    // Clearing these after every text event means only the first text after a
                    // start tag is used. Whitespace between tags also clears them.
                    lastItem = null;
                    currentTagName = null;
                }
                type = parser.next();
            }

            int size = airItems.size();
            // The day -1 group is used only when no day groups exist, and then becomes the sole
            // group.
            if (size<=0 && airConditions!=null){
                airItems.add(airConditions);
                size = airItems.size();
            }

            // Success means at least one day group. Parse errors alone do not fail the call.
            result=size>0;
            if (!result) {
                AppLog.traceError(AirStation.class.getSimpleName(), "parse empty " + " parseErrors=" + parseErrors, null);
            } else {
                int count = airItems.size();
                // Every group is sorted before the preferred item is looked up below.
                for (int i = 0; i < count; i++) {
                    AirDay day0 = airItems.get(i);
                    day0.sortItems();
                }

                // Items are sorted first, so findItem sees the sorted order. The chosen item for
                // the preferred material, or -1 without prefs, sets this station's values through
                // merge, and its name becomes the item-derived candidate.
                AirDay day0 = airItems.get(0);
                if (day0 != null) {
                    int material = prefs == null ? -1 : prefs.getMaterial(0);
                    GeoPoint geoPoint0 = day0.findItem(material);
                    if (geoPoint0!= null) {
                        merge(geoPoint0);

                        newNameAirItem = geoPoint0.fullName;
                    }
                }
                StringBuilder info = new StringBuilder();
                // When isFarAway reports the AirQuality position far from the stored one, the
                // stored name and position are dropped. The same check drops the LN name and geo
                // position.
                if (isFarAway(aqLatLng, oldLatLng)) {
                    info.append(" old Name & latLng set to null. oldName=").append(oldName);
                    oldName = null;
                    oldLatLng = null;
                }
                if (isFarAway(aqLatLng, geoLatLng)) {
                    info.append(" lonLN & NameLN set to null. NameLN=").append(newNameLN);
                    newNameLN = null;
                    geoLatLng = null;
                }
                // Name priority is stored name, then item name, then LN text. Position priority is
                // stored, then AirQuality, then geo. Without a candidate, the current value is
                // kept.
                if (!TextUtils.isEmpty(oldName))
                    fullName = oldName;
                else if (!TextUtils.isEmpty(newNameAirItem))
                    fullName = newNameAirItem;
                else if (!TextUtils.isEmpty(newNameLN))
                    fullName = newNameLN;
                if (oldLatLng != null) {
                    latLng = oldLatLng;
                    longitude = oldLatLng.longitude;
                    latitude = oldLatLng.latitude;
                }else if (aqLatLng != null) {
                    latLng = aqLatLng;
                    longitude = aqLatLng.longitude;
                    latitude = aqLatLng.latitude;
                } else if (geoLatLng != null) {
                    latLng = geoLatLng;
                    longitude = geoLatLng.longitude;
                    latitude = geoLatLng.latitude;
                }

                // The list is replaced only after a successful parse, and the raw XML text is kept
                // with it.
                this.airItems = airItems;
                this.xml = xmlText;
                modified = true;

                // A successful parse never leaves the name null; "-" stands in.
                if (fullName == null) fullName = "-";

                AppLog.trace(AirStation.class.getSimpleName(), "parse "+ (result ? "OK" : "FAILED") + " count=" + size + AppLog.durationSince(t) + " Errors=" + parseErrors + " key=" + getKeyNoNull()+ " AQI="+aqi + " Category="+category + " lon="+longitude+" lat="+latitude + " oldName=" + AppLog.truncate(15000,oldName) + " newNameAirItem=" + AppLog.truncate(15000,newNameAirItem) + " newNameLN=" + AppLog.truncate(15000,newNameLN) + " rawName=" + AppLog.truncate(15000,fullName)+" realName=" + AppLog.truncate(15000,getName()) + info.toString());
            }
        } catch (Throwable e) {
            // Any exception or error inside parsing is logged and the call returns false. Changes
            // made before the failure, such as the merge, remain.
            AppLog.traceError(AirStation.class.getSimpleName(),"parse", e);
            result = false;
        }

        return result;
    }

    public AirDay getFirstAqiGroup() {
        // Returns the day-0 group after a successful parse, or null while nothing is loaded.
        return airItems.size() <= 0 ? null : airItems.get(0);
    }

    public String getNameAndUrl() {
        try {
            String msg = this.fullName;
            StringBuilder sb = new StringBuilder();

            // The name goes on the first line. The note and url follow, joined by " - ", or either
            // one alone; note "A" with url "B" gives "name\nA - B". Without note or url, a
            // trailing newline remains.
            if (!TextUtils.isEmpty(msg)) sb.append(msg).append("\n");

            msg = note;
            String url = this.url;
            if (!TextUtils.isEmpty(url)) {
                if (!TextUtils.isEmpty(msg))
                    msg += " - " + url;
                else
                    msg = url;
            }

            if (!TextUtils.isEmpty(msg))sb.append(msg);

            return sb.toString();
        } catch (Throwable e) {
            AppLog.traceError(AirStation.class.getSimpleName(),"getNameAndURL", e);
        }

        return null;
    }

    public boolean parseKeepName(XmlPullParser parser) {
        // Runs the base XML handling but restores the previous name when it was non-empty.
        String name = fullName;
        boolean result = super.handleXml(parser, null);

        if (!TextUtils.isEmpty(name)) fullName = name;

        return result;
    }

    @SuppressWarnings("SameReturnValue")
    @Override
    public String getLogTag() {return AirStation.class.getSimpleName();}

    @Override
    public boolean isLoaded() {
        return !airItems.isEmpty();
    }

    @Override
    public boolean isTemporary() {
        return loader != null && loader.isActive();
    }

    public void showDetailsDialog(BsvActivity activity) {
        if (activity == null) return;

        // The message is the name and note joined by a newline. The dispatcher receives this
        // station and the activity for the dialog's button callbacks.
        String msg = DialogNav.joinNonEmpty(fullName, note, false, "\n");
        String btnOk = activity.getString(R.string.open);
        String btnCancel = activity.getString(R.string.app_text_close);
        ConfirmDialog.create(activity, msg, btnOk, btnCancel,new CallbackDispatcher(3, this, activity));
    }

    @Override
    public String getSubtitle(Context context) {
        try {
            // The text is the name and url block, a blank line, then the description of every item
            // in every day group. Each description is followed by a blank line, with an extra
            // newline after each non-empty group. A null context throws inside the try and returns
            // null.
            String msg = getNameAndUrl();
            StringBuilder sb = new StringBuilder();

            if (!TextUtils.isEmpty(msg)) sb.append(msg);

            sb.append("\n");
            sb.append("\n");

            for (AirDay airDay : airItems) {

                Resources res = context.getResources();

                ArrayList<StationBase> list = airDay.collectItems(null, false, true);

                if (list != null && list.size() > 0) {

                    for (StationBase geoPoint1 : list) {
                        msg = geoPoint1.buildDescription(context, res, true, true, true, this);
                        if (!TextUtils.isEmpty(msg)) {
                            sb.append(msg);
                            sb.append("\n");
                            sb.append("\n");
                        }
                    }

                    sb.append("\n");
                }
           }

            return sb.toString();
        } catch (Throwable e) {
            AppLog.traceError(AirStation.class.getSimpleName(),"getDescriptionForShare", e);
        }

        return null;
    }

    @Override
    public String getExtraXmlAttributes() {
        // A maxType of -1 falls back to type, and the max pollutant name is preferred over
        // pollutantName. A negative satellite is written as 0, and a null pollutant as an empty
        // string.
        int t= maxType == -1 ? type : maxType;

        String mPollutant= TextUtils.isEmpty(maxPollutantName) ? pollutantName : maxPollutantName;

        return String.format(Locale.US, "AQI=\"%1$d\" sat=\"%2$d\" type=\"%3$d\" parameterName=\"%4$s\" category=\"%5$d\""
                , aqi, satellite < 0 ? 0 : satellite, t, mPollutant == null ? "" : mPollutant, category);
    }

    @Override
    public float getMarkerAlpha() {
        // Selected or focused markers are fully opaque; others are slightly transparent.
        return selected || focused ? 1.0f : 0.8f;
    }

    @Override
    public MarkerOptions createIconDescriptor(Resources resources, AirQualityActivityMap map) {
        // Returns null and logs whenever the coordinates, LatLng or icon are missing. The anchor
        // (0.5, 1) puts the icon's bottom centre on the position.
        if (!hasCoordinates()) {

            AppLog.traceError(AirStation.class.getSimpleName(),"getMarkerOptions !isValidGeoPoint " + getKeyNoNull(), null);
            return null;
        }

        LatLng latLng = getLatLng();
        if (latLng == null) {
            AppLog.traceError(AirStation.class.getSimpleName(),"getMarkerOptions latLng == null " + getKeyNoNull(), null);
            return null;
        }

        BitmapDescriptor bitmapDescriptor = getBitmapDescriptor(resources);
        if (bitmapDescriptor == null) {
            AppLog.traceError(AirStation.class.getSimpleName(),"getMarkerOptions getBitmapDescriptor == null " + getKeyNoNull(), null);

            return null;
        }

        MarkerOptions markerOptions = new MarkerOptions();

        markerOptions.position = latLng;
        markerOptions.title = getNameNoNull(this, map);
        markerOptions.alpha = getMarkerAlpha();
        markerOptions.zIndex = getMarkerZIndex();
        markerOptions.icon = bitmapDescriptor;
        markerOptions.anchorU = 0.5f;
        markerOptions.anchorV = 1f;

        return markerOptions;
    }

    @Override
    public float getMarkerZIndex() {
        // A selected marker draws above a focused one, and a focused one above the rest.
        return selected ? 2 : focused ? 1 : 0;
    }

    @Override
    public String getName() {
        // The offline collection is queried on every call, so a stored name always overrides this
        // station's own fullName.
        final GeoPoint geoPoint = OfflineStationCollection.getOfflineInstance(AirApplication.instance).getStation(null,key, false);
        String name=geoPoint == null ? null : geoPoint.fullName;
        return TextUtils.isEmpty(name) ? fullName : name;
    }

    @Override
    public String getMapInfo(AirQualityActivityMap activity, int index, Resources res) {
        String mInfo=null;

        switch (index)
        {
            case 0:
                // Index 0 builds the summary once and reuses it while cachedSummary stays
                // non-empty. Other indexes return null.
                if (TextUtils.isEmpty(cachedSummary)) {

                    cachedSummary = buildDescription(activity,res, false, true, false, null);
                }
                mInfo=cachedSummary;
                break;
            default:
                break;
        }

        return mInfo;
    }

    @Override
    public boolean canMerge(GeoPoint p) {
        // Returns true when p is null or not an AirStation. Otherwise the higher category wins. On
        // a tie, the station with a marker wins. Then an equal or higher AQI wins, so stations at
        // 50 and 50 give true.
        if (p==null)return true;

        if(!(p instanceof AirStation)) return true;

        AirStation item=(AirStation) p;
        final int cId=category;
        final int cIP=item.category;
        if (cId>cIP) return true;
        if (cId<cIP) return false;

        if (marker != null && item.marker==null) return true;
        if (marker == null && item.marker != null) return false;

        return aqi>=item.aqi;
    }

}
