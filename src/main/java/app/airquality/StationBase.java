/*
 * Models one air-quality station reading on top of GeoPoint. handleXml fills it from a parser's
 * attributes, and merge folds in a newer reading. The getters turn it into display values:
 * percent, colours, labels and a description string. drawIcon paints a map marker from those
 * values, and getIconKey builds a cache key from the same values. Unset numbers hold
 * Integer.MIN_VALUE, or -1 for the two type fields. Several getters cache their text in fields
 * (aqiText, timeText, categoryLabel, localized*), so those fields must be cleared when the
 * underlying values change.
 */
package app.airquality;

import app.dialog.AppLog;
import app.dialog.AppUtils;
import app.dialog.BitmapCache;
import app.dialog.DialogNav;
import app.map.GeoPoint;
import app.render.ContentPair;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.galrarel.bsvairqualitylib.AirQualityActivityConfig;
import com.galrarel.bsvairqualitylib.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

import org.joda.time.DateTime;
import org.xmlpull.v1.XmlPullParser;

public class StationBase extends GeoPoint implements Comparable {

    /**
     * Weight of the rank in getSortKey, so that rank moves the key in steps of 1000 ms on top of
     * the timestamp.
     */
    private static final int LOCAL_PRIORITY_MULTIPLIER = 1000;


    /**
     * Cached decimal form of aqi, built lazily by getAqiText and handed over by merge.
     */
    public String aqiText;

    /**
     * Index value, Integer.MIN_VALUE when absent; getPercent treats 0–500 as its valid range.
     */
    public int aqi;//AQI

    /**
     * Limit reading in percent, Integer.MIN_VALUE when absent; getPercent uses it directly when it
     * lies in 0–100, and buildDescription prints it with a "%" sign.
     */
    public int pdkLimit;

    /**
     * Severity level 0–5 that picks the colour, text colour and category label; Integer.MIN_VALUE
     * makes isValid fail.
     */
    public int category;

    public boolean allDay;


    /**
     * Created by handleXml with the "archive" count of slots, each preset to -1; merge replaces
     * the whole array reference.
     */
    public int[] archiveValues;

    /**
     * Pollutant code used by pollutantLabel; 999 marks an aggregate reading whose dominant
     * pollutant is in maxType, and -1 means unset.
     */
    public int type;

    /**
     * Dominant pollutant code for aggregate readings; merge resets it to -1 whenever type is not
     * 999.
     */
    public int maxType;

    public String pollutantName;

    public String maxPollutantName;

    public String localizedPollutantName;

    public String unit;

    public String value;

    /**
     * Cached relative or calendar time text built by buildDescription; once non-empty it is reused
     * as is.
     */
    public String timeText;

    public DateTime time;

    public DateTime endTime;

    public int day;

    public String stationCode;

    public String localizedSource;

    public String localizedDescription;

    /**
     * URL-decoded localizedPollutantName, filled lazily by buildDescription when detailed output
     * is requested.
     */
    public String localizedDescriptionCache;

    public int satellite;

    public String source;

    public String description;

    public String cachedSummary;

    public String comment;

    public int status;

    /**
     * Lazily built, process-wide array of pollutant labels returned by buildCategoryNames; once
     * filled it is never rebuilt.
     */
    public static String[] labelCache;
    /**
     * Slot i of the label array holds the type typeOrder[i]; buildCategoryNames starts at slot 1,
     * so types 0–19 land in slots 1–20, and slot 0 takes R.string.pm0.
     */
    public static final int[] typeOrder = new int[]{998, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};

    /**
     * Sets every reading field to its "unset" sentinel, so the merge and validity checks can tell
     * values that were given from defaults.
     */
    public StationBase(String key) {
        longitude = Double.NaN;
        latitude = Double.NaN;
        selected = false;
        focused = false;
        iconRes = R.dimen.station_icon_size;
        modified = false;
        loadAttempted = false;
        refreshing = false;
        needsUpdate = false;
        loadTimestamp = 0L;
        saveTimestamp = Long.MIN_VALUE;
        this.key = key;
        aqi = Integer.MIN_VALUE;
        pdkLimit = Integer.MIN_VALUE;
        satellite = Integer.MIN_VALUE;
        category = Integer.MIN_VALUE;
        type = -1;
        maxType = -1;
        allDay = false;
        time = null;
        endTime = null;
        day = Integer.MIN_VALUE;
        localizedDescriptionCache = null;
        status = 0;
    }

    /**
     * Maps the reading to 0–100 from the first usable source: AQI scaled from 0–500, then the
     * limit percent as is, then category scaled from 0–5. For example, aqi 150 gives 30, and with
     * no AQI or limit, category 3 gives 60. Returns -1 when none of them is in range.
     */
    public final int getPercent() {
        if (aqi >= 0 && aqi <= 500) {
            return 100 * aqi / 500;
        } else if (pdkLimit >= 0 && pdkLimit <= 100) {
            return pdkLimit;
        } else if (category >= 0 && category <= 5) {
            return 100 * category / 5;
        } else {
            return -1;
        }
    }

    /**
     * Returns the ARGB fill colour for a category; pref selects the second palette, and any
     * category outside 0–5, including the unset sentinel, gets one shared default colour.
     */
    public static int levelColor(int category, boolean pref) {
        switch (category) {
            case 0:
                return pref ? -16750080 : -16718848;
            case 1:
                return pref ? -8092672 : -256;
            case 2:
                return pref ? -5549056 : -33280;
            case 3:
                return pref ? -7012352 : -65536;
            case 4:
                return pref ? -8716227 : -6750132;
            case 5:
                return pref ? -10551270 : -8519645;
            default:
                return -8355712;
        }
    }

    /**
     * Picks the ARGB text colour from the category band: 0–2 share one pair, 3–5 another, and
     * anything else a third; dn selects the first value of each pair.
     */
    public final int getTextColor(boolean dn) {
        switch (category) {
            case 0:
            case 1:
            case 2:
                return dn ? -16777168 : -16777216;
            case 3:
            case 4:
            case 5:
                return dn ? -8355712 : -1;
        }
        return dn ? -8388608 : -65536;
    }

    /**
     * Returns a display formula that uses Unicode subscript characters for known codes 0–19 and
     * 999; any other code, including -1, yields fallback, which may be null.
     */
    public static String pollutantLabel(int type, String fallback) {
        switch (type) {
            case 0:
                return "PM\u2082.\u2085";
            case 1:
                return "PM\u2081\u2080";
            case 2:
                return "CO";
            case 3:
                return "SO\u2082";
            case 4:
                return "O\u2083";
            case 5:
                return "NO\u2082";
            case 6:
                return "NO";
            case 7:
                return "H\u2082S";
            case 8:
                return "CH\u2084";
            case 9:
                return "CH";
            case 10:
                return "CH\u2093";
            case 11:
                return "NH\u2083";
            case 12:
                return "CH\u2082O";
            case 13:
                return "C\u2086H\u2086";
            case 14:
                return "C\u2087H\u2088";
            case 15:
                return "C\u2086H\u2086O";
            case 16:
                return "C\u2081\u2080H\u2088";
            case 17:
                return "C\u2088H\u2088";
            case 18:
                return "C\u2088H\u2081\u2080";
            case 19:
                return "Dust";
            case 999:
                return "AIR";
            default:
                return fallback;
        }
    }

    /**
     * For an aggregate reading (type 999) it first tries the dominant pollutant, falling back to
     * maxPollutantName. It then uses type with pollutantName, and finally "AIR". For example, type
     * 999 with maxType 4 gives "O₃", and type 42 with no pollutantName gives "AIR".
     */
    public final String getPollutantDisplayName() {
        String label = null;
        if (type == 999) {
            label = pollutantLabel(maxType, maxPollutantName);
            if (!TextUtils.isEmpty(label)) {
                return label;
            }
        }
        label = pollutantLabel(type, pollutantName);
        return !TextUtils.isEmpty(label) ? label : "AIR";
    }

    /**
     * Returns null for any negative aqi, which covers the unset sentinel; otherwise it builds the
     * string once and keeps returning the cached value.
     */
    public final String getAqiText() {
        if (aqi < 0) {
            return null;
        }
        if (aqiText == null) {
            aqiText = String.valueOf(aqi);
        }
        return aqiText;
    }

    @Override
    public boolean isValid() {
        // Valid means the reading has a key and a category of at least 0; isDataValid only
        // requires the key.
        return !TextUtils.isEmpty(key) && category >= 0;
    }

    @Override
    public boolean isDataValid() {
        return !TextUtils.isEmpty(key);
    }

    @Override
    public boolean merge(final GeoPoint info) {
        if (info == null) {
            return false;
        }
        if (!hasCoordinates() && info.hasCoordinates()) {
            if (info.latitude >= -90.0 && info.latitude < 90.0 && !Double.isNaN(info.latitude)) {
                this.setLatitude(info.latitude);
            }
            if (info.longitude >= -360.0 && info.longitude < 360.0 && !Double.isNaN(info.longitude)) {
                this.setLongitude(info.longitude);
            }
        }
        if (TextUtils.isEmpty(key)) {
            key = info.key;
        }
        if (TextUtils.isEmpty(xml)) {
            xml = info.xml;
        }

        if (TextUtils.isEmpty(fullName) && !TextUtils.isEmpty(info.fullName)) {
            fullName = info.fullName;
        }

        if (info instanceof StationBase) {
            final StationBase info2 = (StationBase) info;

            if (aqi != info2.aqi && info2.aqi != Integer.MIN_VALUE) {
                aqi = info2.aqi;
                allDay = info2.allDay;
            }
            if (info2.pdkLimit >= 0) {
                pdkLimit = info2.pdkLimit;
            }
            if (info2.archiveValues != null) {
                archiveValues = info2.archiveValues;
            }
            if (!TextUtils.isEmpty(aqiText)) {
                aqiText = info2.aqiText;
            }

            if (category != info2.category && info2.category != Integer.MIN_VALUE) {
                category = info2.category;
                allDay = info2.allDay;
            }
            if (info2.type != -1) {
                satellite = info2.satellite;
            }
            if (type != info2.type && info2.type != -1) {
                type = info2.type;
                allDay = info2.allDay;
            }
            // maxType only has meaning for aggregate readings, so it is taken from info when type
            // is 999 and reset to -1 otherwise.
            if (type == 999) {
                maxType = info2.maxType;
            } else {
                maxType = -1;
            }

            if (!TextUtils.isEmpty(info2.pollutantName)) {
                pollutantName = info2.pollutantName;
            }
            if (!TextUtils.isEmpty(info2.maxPollutantName)) {
                maxPollutantName = info2.maxPollutantName;
            }
            if (!TextUtils.isEmpty(info2.localizedPollutantName)) {
                localizedPollutantName = info2.localizedPollutantName;
            }
            if (!TextUtils.isEmpty(info2.unit)) {
                unit = info2.unit;
            }

            if (!TextUtils.isEmpty(info2.value)) {
                value = info2.value;
            }

            if (info2.time != null) {
                time = info2.time;
            }

            if (info2.endTime != null) {
                endTime = info2.endTime;
            }
            if (info2.day != Integer.MIN_VALUE) {
                day = info2.day;
            }
            TextUtils.isEmpty(null);
            if (!TextUtils.isEmpty(info2.categoryLabel)) {
                categoryLabel = info2.categoryLabel;
            }

            if (!TextUtils.isEmpty(info2.localizedDescriptionCache)) {
                localizedDescriptionCache = info2.localizedDescriptionCache;
            }

            if (!TextUtils.isEmpty(info2.description)) {
                description = info2.description;
            }
            if (!TextUtils.isEmpty(info2.localizedDescription)) {
                localizedDescription = info2.localizedDescription;
            }
            if (!TextUtils.isEmpty(info2.source)) {
                source = info2.source;
            }
            if (!TextUtils.isEmpty(info2.localizedSource)) {
                localizedSource = info2.localizedSource;
            }
            if (!TextUtils.isEmpty(info2.fullName) && TextUtils.isEmpty(fullName)) {
                fullName = info2.fullName;
            }
            if (!TextUtils.isEmpty(info2.stationCode)) {
                stationCode = info2.stationCode;
            }
            if (!TextUtils.isEmpty(info2.timeText)) {
                timeText = info2.timeText;
            }
        }

        return true;
    }

    /**
     * Shared static scratch objects and icon cache used by drawIcon across all instances; drawing
     * reuses scratchBounds rather than allocating a new one per call.
     */
    public static final RectF scratchRect = new RectF();
    public static final ContentPair textRenderer = new ContentPair(14);
    public static final BitmapCache iconBitmapCache;
    public static final Rect scratchBounds;

    static {
        BitmapCache cache = new BitmapCache();
        cache.bitmaps = new TreeMap<>();
        cache.drawables = new TreeMap<>();
        cache.tempRect = new Rect();
        cache.decodeOptions = new BitmapFactory.Options();
        iconBitmapCache = cache;
        scratchBounds = new Rect();
    }

    /**
     * Builds, once per process, labels of the form "formula - localized name" for types 0–19. For
     * example, slot 1 is type 0, which gives "PM₂.₅ - " plus R.string.pm25. Type 19 has no
     * resource, so its slot keeps only the formula. Later calls return the same array even if air
     * resolves strings differently.
     */
    public static String[] buildCategoryNames(AirQualityActivityConfig air) {
        if (labelCache == null) {
            labelCache = new String[21];
            for (int i = 1; i < 21; i++) {
                int type = typeOrder[i];
                String name = pollutantLabel(type, "?");
                int nameRes = 0;
                switch (type) {
                    case 0:
                        nameRes = R.string.pm25;
                        break;
                    case 1:
                        nameRes = R.string.pm10;
                        break;
                    case 2:
                        nameRes = R.string.CO;
                        break;
                    case 3:
                        nameRes = R.string.SO2;
                        break;
                    case 4:
                        nameRes = R.string.O3;
                        break;
                    case 5:
                        nameRes = R.string.NO2;
                        break;
                    case 6:
                        nameRes = R.string.NO;
                        break;
                    case 7:
                        nameRes = R.string.H2S;
                        break;
                    case 8:
                        nameRes = R.string.CH4;
                        break;
                    case 9:
                        nameRes = R.string.C;
                        break;
                    case 10:
                        nameRes = R.string.CHx;
                        break;
                    case 11:
                        nameRes = R.string.NH3;
                        break;
                    case 12:
                        nameRes = R.string.CH2O;
                        break;
                    case 13:
                        nameRes = R.string.C6H6;
                        break;
                    case 14:
                        nameRes = R.string.C7H8;
                        break;
                    case 15:
                        nameRes = R.string.C6H6O;
                        break;
                    case 16:
                        nameRes = R.string.C10H8;
                        break;
                    case 17:
                        nameRes = R.string.C8H8;
                        break;
                    case 18:
                        nameRes = R.string.C8H10;
                        break;
                    default:
                        break;
                }
                if (nameRes != 0) {
                    name = new StringBuilder().append(name).append(" - ").append(air.getString(nameRes)).toString();
                }
                labelCache[i] = name;
            }
            labelCache[0] = air.getString(R.string.pm0);
        }
        return labelCache;
    }

    /**
     * Draws the marker into frame: a level-coloured background, then the pollutant name and AQI.
     * The caller's RectF is inset during drawing and restored at the end. Frames under 5 px in
     * either dimension draw nothing. The ink's colour, style, text size and alignment are left
     * changed afterwards.
     */
    public final void drawIcon(Canvas canvas, RectF frame, Paint ink, ContentPair paper,
                          int bgAlpha, int topTextSize, int bottomTextSize,
                          Resources res, int drawableRes, int bgInset, boolean alphaMode, boolean night) {
        if (canvas == null || ink == null || frame == null) {
            return;
        }
        float origLeft;
        float origRight;
        int bgColor = levelColor(category, night);
        int scaledColor = bgColor;
        // Alpha is applied only for values strictly between 0 and 255; 0 or 255 keep the colour
        // unchanged.
        if (bgAlpha > 0 && bgAlpha < 255) {
            scaledColor = BitmapCache.withAlpha(bgColor, bgAlpha);
        }

        ink.setColor(scaledColor);
        ink.setStyle(Paint.Style.FILL);

        int frameW = (int) (frame.right - frame.left);
        int frameH = (int) (frame.bottom - frame.top);

        if (!(frameW < 5 || frameH < 5)) {
            // bgInset is a percentage of each dimension, split evenly between the two sides. For
            // example, a 100×80 frame with bgInset 10 gives insetW 10 and insetH 8, so each side
            // moves in by 5 horizontally and 4 vertically.
            int insetW = (frameW * bgInset) / 100;
            int insetH = (frameH * bgInset) / 100;

            origLeft = frame.left;
            origRight = frame.right;
            float origTop = frame.top;
            float origBottom = frame.bottom;

            float insetLeft = origLeft + (float) (insetW / 2);
            frame.left = insetLeft;
            float insetTop = origTop + (float) (insetH / 2);
            frame.top = insetTop;
            float insetRight = origRight - (float) (insetW / 2);
            frame.right = insetRight;
            float insetBottom = origBottom - (float) (insetH / 2);
            frame.bottom = insetBottom;

            float availW = frame.right - frame.left;
            float availH = frame.bottom - frame.top;
            int availInt = (int) availW;
            int count = (int) availH;

            int contentH = count;
            int contentTopInset;
            // Without a drawable, a rounded rectangle is drawn. The radius is 10% of the smaller
            // side when res is null, for example 9 for a 90×120 area, and otherwise comes from
            // R.dimen.icon_radius. This path has no extra text inset.
            if (res == null || drawableRes == 0) {
                int cornI = (availInt * 10) / 100;
                int cornI2 = (count * 10) / 100;
                if (cornI > cornI2) {
                    cornI = cornI2;
                }

                float corn = res == null ? cornI : res.getDimensionPixelSize(R.dimen.icon_radius);
                canvas.drawRoundRect(frame, corn, corn, ink);
                contentTopInset = 0;
            } else {
                // With a drawable, the resource is drawn twice. First it covers the full area as a
                // backing layer. Then it is drawn again in the level colour, with the right and
                // bottom edges pulled in by a tenth of the size in alphaMode or a twentieth
                // otherwise.
                float sdx = availW / 10.0f;
                float sdy = availH / 10.0f;
                if (!alphaMode) {
                    sdx = availW / 20.0f;
                    sdy = availH / 20.0f;
                }
                int left = (int) frame.left;
                int top = (int) frame.top;
                int right = (int) frame.right;
                int bottom = (int) frame.bottom;

                Rect coverRect = scratchBounds;
                coverRect.set(left, top, right, bottom);
                // Shifts the AQI text up by a ninth of the height when a drawable background is
                // used.
                contentTopInset = count / 9;
                iconBitmapCache.drawResource(res, drawableRes, canvas, coverRect, ink, alphaMode ? Integer.MIN_VALUE : 1073741824);
                if (alphaMode) {
                    coverRect.set(left, top, (int) (frame.right - sdx), (int) (frame.bottom - sdy));
                } else {
                    coverRect.set(left, top, (int) (frame.right - sdx), (int) (frame.bottom - sdy));
                }
                iconBitmapCache.drawResource(res, drawableRes, canvas, coverRect, ink, scaledColor);
            }

            if (paper != null) {
                boolean topTxtOrFr = topTextSize > 0;
                boolean bottomTxt = bottomTextSize > 0;
                ink.setStyle(Paint.Style.FILL);
                // The text colour follows AppUtils.isNightMode, while the night argument only
                // selects the background palette.
                int txtColor = getTextColor(AppUtils.isNightMode(null));
                ink.setColor(txtColor);
                String topTxt = getPollutantDisplayName();
                if (topTxtOrFr) {
                    ink.setTextSize(topTextSize);
                }
                // The name baseline sits half plus a seventh of the content height above the
                // bottom. For example, a height of 70 places it 35 + 10 = 45 px above
                // frame.bottom.
                paper.drawCentered(canvas, ink, topTxt, (int) frame.left, (int) frame.right, (int) ((frame.bottom - ((float) (contentH / 2))) - ((float) (contentH / 7))));

                String bottomTxt1 = getAqiText();
                if (bottomTxt1 != null) {
                    if (bottomTxt) {
                        ink.setTextSize((float) bottomTextSize);
                    }
                    paper.drawCentered(canvas, ink, bottomTxt1, (int) frame.left, (int) frame.right, (int) (frame.bottom - ((float) (contentH / 7)) - (float) contentTopInset));
                }

                ink.setStyle(Paint.Style.FILL);
                ink.setTextAlign(Paint.Align.RIGHT);
            }

            // Restores the caller's frame that was inset above; any early return after the inset
            // would leave the caller's RectF shrunk.
            frame.left = origLeft;
            frame.top = origTop;
            frame.right = origRight;
            frame.bottom = origBottom;
        }
    }

    /**
     * Builds a sentence-like summary by appending pieces in a fixed order through
     * DialogNav.appendIfNotEmpty, with the given separator: pollutant and value, time, category
     * label, AQI, limit percent, and with detailed also the name, source and description. Each
     * piece is skipped when it is empty. It fills timeText and the decoded localized* fields as
     * caches along the way.
     */
    public final String buildDescription(Context ctx, Resources res, boolean includeTime, boolean includeCategory, boolean detailed, AirStation stn) {
        if (res == null) {
            return null;
        }
        StringBuilder desc = new StringBuilder();
        String mainPol = getPollutantDisplayName();
        boolean hasPollutant = false;
        // Only non-aggregate readings with a pollutantName get the value and unit. Aggregate
        // readings just name the dominant pollutant, and only when maxPollutantName is set.
        if ((unit != null || value != null || pollutantName != null) && !TextUtils.isEmpty(mainPol)) {
            hasPollutant = true;
            if (pollutantName != null && type != 999) {
                DialogNav.appendIfNotEmpty(desc, mainPol, null);
                if (detailed && localizedDescriptionCache == null && localizedPollutantName != null) {
                    localizedDescriptionCache = DialogNav.urlDecode(localizedPollutantName);
                }
                if (detailed) {
                    DialogNav.appendIfNotEmpty(desc, localizedDescriptionCache, ". ");
                }
                if (value != null) {
                    DialogNav.appendIfNotEmpty(desc, value, ", ");
                    DialogNav.appendIfNotEmpty(desc, unit, " ");
                }
            } else if (!TextUtils.isEmpty(maxPollutantName) && !TextUtils.isEmpty(mainPol)) {
                String dom = getPollutantDisplayName();
                DialogNav.appendIfNotEmpty(desc, dom, null);
            }
        }

        if (includeTime) {
            if (TextUtils.isEmpty(timeText)) {
                // Timed readings get a relative age; all-day readings (the else branch) get today,
                // tomorrow, yesterday or a date.
                if (!allDay) {
                    if (isMaxType()) {
                        timeText = res.getString(R.string.now_time);
                    } else if (time.getMillis() == 0L) {
                        timeText = res.getString(R.string.unknown_time);
                    } else {
                        // Age buckets, in seconds: under 60 is "now", under 7200 is counted in
                        // minutes, under 172800 in hours, and otherwise in days. The "99"
                        // placeholder in the chosen string is replaced by the signed count. For
                        // example, an age of 5400 s gives 90 minutes, and a time 5400 s in the
                        // future gives "-90". Values are truncated, so 7199 s is 119 minutes.
                        long now = System.currentTimeMillis();
                        long diffSec = (now - time.getMillis()) / 1000L;
                        long pluralRem = diffSec;
                        String sign = "";
                        if (pluralRem < 0L) {
                            sign = "-";
                            pluralRem = -pluralRem;
                        }
                        String fmt;
                        if (pluralRem < 60L) {
                            fmt = res.getString(R.string.now_time);
                        } else if (pluralRem < 7200L) {
                            fmt = res.getString(R.string.minute_ago);
                            pluralRem /= 60L;
                        } else if (pluralRem < 172800L) {
                            fmt = res.getString(R.string.ago_minute);
                            pluralRem /= 3600L;
                            // For Russian, counts ending in 1 (except 11) and counts ending in 2–4
                            // (outside 10–20) swap in hard-coded singular and few-forms. For
                            // example, 21 takes the first form, 3 takes the second, and 12 keeps
                            // the resource string.
                            if (DialogNav.isRussian()) {
                                long mod = pluralRem % 10L;
                                if (mod == 1L && pluralRem != 11L) {
                                    fmt = "99 час назад";
                                } else if ((mod == 2L || mod == 3L || mod == 4L) && (pluralRem < 10L || pluralRem > 20L)) {
                                    fmt = "99 часа назад";
                                }
                            }
                        } else {
                            fmt = res.getString(R.string.ago_hours);
                            pluralRem /= 86400L;
                            if (DialogNav.isRussian()) {
                                long mod = pluralRem % 10L;
                                if (mod == 1L && pluralRem != 11L) {
                                    fmt = "99 день назад";
                                } else if ((mod == 2L || mod == 3L || mod == 4L) && (pluralRem < 10L || pluralRem > 20L)) {
                                    fmt = "99 дня назад";
                                }
                            }
                        }

                        if (fmt == null) {
                            fmt = "?";
                        } else {
                            fmt = fmt.replaceFirst("99", sign + String.valueOf(pluralRem).toString());
                        }
                        timeText = fmt;
                    }
                } else {
                    DateTime currentParser = new DateTime();
                    if (time != null) {
                        if (currentParser.getYear() == time.getYear() && currentParser.getDayOfYear() == time.getDayOfYear()) {
                            timeText = res.getString(R.string.today_time);
                        } else {
                            // Moves the reference date to tomorrow; the later -2 step is taken
                            // from tomorrow, so it lands on yesterday.
                            long ms = currentParser.getChronology().days().add(currentParser.getMillis(), 1);
                            if (ms != currentParser.getMillis()) {
                                currentParser = new DateTime(ms, currentParser.getChronology());
                            }

                            if (currentParser.getYear() == time.getYear() && currentParser.getDayOfYear() == time.getDayOfYear()) {
                                timeText = res.getString(R.string.tomorrow_time);
                            } else {
                                ms = currentParser.getChronology().days().add(currentParser.getMillis(), -2);
                                if (ms != currentParser.getMillis()) {
                                    currentParser = new DateTime(ms, currentParser.getChronology());
                                }

                                if (currentParser.getYear() == time.getYear() && currentParser.getDayOfYear() == time.getDayOfYear()) {
                                    timeText = res.getString(R.string.yesterday_time);
                                } else {
                                    // Dates that are not near today are formatted with a
                                    // per-language pattern chosen by DialogNav.getLanguageIndex()
                                    // and isRussian().
                                    Date d = new Date(time.getMillis());
                                    if (DialogNav.getLanguageIndex() == 4) {
                                        SimpleDateFormat sdf = new SimpleDateFormat("M월 d일");
                                        timeText = sdf.format(d);
                                    } else if (DialogNav.getLanguageIndex() == 6) {
                                        SimpleDateFormat sdf = new SimpleDateFormat(DialogNav.isRussian() ? "d M月" : "M月 d");
                                        timeText = sdf.format(d);
                                    } else if (DialogNav.getLanguageIndex() == 5) {
                                        SimpleDateFormat sdf = new SimpleDateFormat("M月d日");
                                        timeText = sdf.format(d);
                                    } else if (DialogNav.getLanguageIndex() == 2) {
                                        SimpleDateFormat sdf = new SimpleDateFormat(DialogNav.isRussian() ? "dd. MMM" : "MMM.dd");
                                        timeText = sdf.format(d);
                                    } else {
                                        SimpleDateFormat sdf = new SimpleDateFormat(DialogNav.isRussian() ? "d MMM" : "MMM.d");
                                        timeText = sdf.format(d);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            DialogNav.appendIfNotEmpty(desc, timeText, ", ");
        }

        DialogNav.appendIfNotEmpty(desc, getCategoryLabel(res), ", ");
        if (includeCategory) {
            String aqiStr = this.getAqiText();
            if (!TextUtils.isEmpty(aqiStr)) {
                DialogNav.appendIfNotEmpty(desc, detailed ? res.getString(R.string.AQI) : "AQI", ". ");
                DialogNav.appendIfNotEmpty(desc, aqiStr, ": ");
            }
        }

        // The short limit label is added only in non-detailed output, and only when a pollutant or
        // the AQI was shown. Detailed output uses the templated sentence below instead.
        if (pdkLimit >= 0 && (hasPollutant || includeCategory) && !detailed) {
            String pdkLabel;
            if (DialogNav.isRussian()) {
                pdkLabel = "ПДК";
            } else if (DialogNav.getLanguageIndex() == 2) {
                pdkLabel = "MAK-Wert";
            } else if (DialogNav.getLanguageIndex() == 2) {
                pdkLabel = "AGW";
            } else if (DialogNav.getLanguageIndex() == 11) {
                pdkLabel = "VLEP";
            } else if (DialogNav.getLanguageIndex() == 8) {
                pdkLabel = "ГДК";
            } else if (DialogNav.getLanguageIndex() == 14) {
                pdkLabel = "VL";
            } else {
                pdkLabel = "TLV";
            }
            StringBuilder pdkBuilder = new StringBuilder();
            pdkBuilder.append(pdkLabel);
            pdkBuilder.append(": ");
            pdkBuilder.append(pdkLimit);
            pdkBuilder.append("%");
            DialogNav.appendIfNotEmpty(desc, pdkBuilder.toString(), ". ");
        }

        if (detailed) {
            if (pdkLimit >= 0) {
                String pdkTmpl = res.getString(R.string.windy_description_pdk_value);
                pdkTmpl = pdkTmpl.replace("99", String.valueOf(pdkLimit));
                DialogNav.appendIfNotEmpty(desc, pdkTmpl, ". ");
            }

            DialogNav.appendIfNotEmpty(desc, this.getName(), ". ");
            if (localizedSource == null && source != null) {
                localizedSource = DialogNav.urlDecode(source);
            }
            DialogNav.appendIfNotEmpty(desc, localizedSource, ". ");

            if (localizedDescription == null && description != null) {
                localizedDescription = DialogNav.urlDecode(description);
            }
            DialogNav.appendIfNotEmpty(desc, localizedDescription, ". ");
        }

        return desc.toString();
    }

    @Override
    public final int compareTo(Object other) {
        int levelDiff;
        long sdiff;

        StationBase station2 = (StationBase) other;
        if (station2 == null) {
            return -1;
        }

        if (this.isMaxType() && !station2.isMaxType()) {
            return -1;
        }
        if (!this.isMaxType() && station2.isMaxType()) {
            return 1;
        }

        if (this.category != station2.category) {
            levelDiff = this.category;
            int compareLevel = station2.category;
            if (levelDiff > compareLevel) {
                return -1;
            }
            return 1;
        } else if (this.aqi != station2.aqi) {
            levelDiff = this.aqi;
            int compareLevel = station2.aqi;
            if (levelDiff > compareLevel) {
                return -1;
            }
            return 1;
        } else if (this.pdkLimit != station2.pdkLimit) {
            levelDiff = this.pdkLimit;
            int compareLevel = station2.pdkLimit;
            if (levelDiff > compareLevel) {
                return -1;
            }
            return 1;
        } else if (this.getRank() != station2.getRank()) {
            levelDiff = this.getRank();
            int compareLevel = station2.getRank();
            if (levelDiff > compareLevel) {
                return -1;
            }
            return 1;
        } else {
            sdiff = this.time == null ? 0L : this.time.getMillis();
            long compareValue = station2.time == null ? 0L : station2.time.getMillis();
            if (sdiff == compareValue) {
                return 0;
            }
            sdiff = this.time == null ? 0L : this.time.getMillis();
            compareValue = station2.time == null ? 0L : station2.time.getMillis();
            if (sdiff > compareValue) {
                return -1;
            }
            return 1;
        }
    }


    @Override
    public final String getIconKey(boolean showAqi, boolean transparent, boolean showLabel, int width, int height, int extra) {
        int safe;
        StringBuilder builder = new StringBuilder();
        safe = getRank();
        if (safe < -1) {
            safe = -1;
        } else if (safe > 999) {
            safe = 999;
        }
        safe++;
        builder.append(safe).append('_');
        safe = category;
        if (safe < -1) {
            safe = -1;
        } else if (safe > 999) {
            safe = 999;
        }
        safe++;
        builder.append(safe).append('_');
        safe = aqi;
        if (safe < -1) {
            safe = -1;
        } else if (safe > 999) {
            safe = 999;
        }
        safe++;
        builder.append(safe).append('_');
        builder.append(showAqi ? 's' : 'u');
        builder.append(transparent ? 'l' : 'u');
        builder.append(showLabel ? 'n' : 'u');
        builder.append('_').append(width).append('_').append(height).append('_').append(extra);
        builder.append('_').append(satellite);
        return builder.toString();
    }
    public final boolean isMaxType() {
        return this.type == 999;
    }

    /**
     * Rank is the dominant pollutant when one is set, otherwise the reading's own type.
     */
    public final int getRank() {
        return this.maxType != -1 ? this.maxType : this.type;
    }

    /**
     * Sorts by time, then rank, then AQI. For example, rank 5 and aqi 87 add 5087 ms to the
     * timestamp. Without a time, the key is just the rank.
     */
    public final long getSortKey() {
        return this.time == null
                ? (long) this.getRank()
                : this.time.getMillis() + this.getRank() * LOCAL_PRIORITY_MULTIPLIER + this.aqi;
    }

    public String categoryLabel;

    /**
     * Looks up the label for categories 0–5 once and caches it. With a null res or an out-of-range
     * category it stays null, so a later call tries again.
     */
    public final String getCategoryLabel(Resources res) {
        if (this.categoryLabel == null && res != null) {
            switch (this.category) {
                case 0:
                    this.categoryLabel = res.getString(R.string.green_station_description);
                    break;
                case 1:
                    this.categoryLabel = res.getString(R.string.yellow_station_description);
                    break;
                case 2:
                    this.categoryLabel = res.getString(R.string.red_station_description);
                    break;
                case 3:
                    this.categoryLabel = res.getString(R.string.purple_station_description);
                    break;
                case 4:
                    this.categoryLabel = res.getString(R.string.brown_station_description);
                    break;
                case 5:
                    this.categoryLabel = res.getString(R.string.burgundy_station_description);
            }
        }
        return this.categoryLabel;
    }

    @Override
    public String getName() {
        return this.fullName;
    }

    @Override
    public String getLogTag() {
        return "AirItem";
    }

    @Override
    public boolean handleXml(XmlPullParser info, String data) {
        if (info == null) {
            AppLog.traceError(this.getLogTag(), "parseXML xpp == null", null);
            return false;
        } else {
            double value;
            value = DialogNav.parseDoubleOrNaN(info.getAttributeValue(null, "lon"));
            this.setLongitude(value);
            value = DialogNav.parseDoubleOrNaN(info.getAttributeValue(null, "lat"));
            this.setLatitude(value);
            this.fullName = info.getAttributeValue(null, "stationName");
            this.key = info.getAttributeValue(null, "stationCode");
            if (!this.isDataValid()) {
                AppLog.traceError(this.getLogTag(), "parseXML !isValidGeoPointAndKey", null);
                return false;
            } else {
                this.xml = data;
                this.aqi = DialogNav.parseIntOr(info.getAttributeValue(null, "AQI"), Integer.MIN_VALUE);
                this.category = DialogNav.parseIntOr(info.getAttributeValue(null, "category"), Integer.MIN_VALUE);
                this.type = DialogNav.parseIntOr(info.getAttributeValue(null, "type"), -1);
                this.maxType = DialogNav.parseIntOr(info.getAttributeValue(null, "maxType"), -1);
                this.pollutantName = info.getAttributeValue(null, "name");
                this.localizedPollutantName = info.getAttributeValue(null, "nameLoc");
                this.maxPollutantName = info.getAttributeValue(null, "maxName");
                this.unit = info.getAttributeValue(null, "unit");
                if (!TextUtils.isEmpty(this.unit)) {
                    // Replaces a trailing "m3" or "м3" with the single '㎥' character when the unit
                    // is longer than three characters, so "µg/m3" becomes "µg/㎥" while "m3" alone
                    // stays unchanged.
                    this.unit = this.unit.length() > 3 && (this.unit.endsWith("m3") || this.unit.endsWith("м3")) ? this.unit.substring(0, this.unit.length() - 2) + '㎥' : this.unit;
                }

                this.value = info.getAttributeValue(null, "value");
                // Falls back to the "date" attribute when "time" is absent or does not parse.
                this.time = DialogNav.parseDateTime(info.getAttributeValue(null, "time"));
                if (this.time == null) {
                    this.time = DialogNav.parseDateTime(info.getAttributeValue(null, "date"));
                }

                this.endTime = DialogNav.parseDateTime(info.getAttributeValue(null, "to"));
                this.stationCode = info.getAttributeValue(null, "stationCode");
                // The raw name set earlier is replaced with its URL-decoded form when it is
                // present.
                data = info.getAttributeValue(null, "stationName");
                if (!TextUtils.isEmpty(data)) {
                    this.fullName = DialogNav.urlDecode(data);
                }

                this.allDay = DialogNav.parseIntOr(info.getAttributeValue(null, "allDay"), Integer.MIN_VALUE) == 1;
                this.pdkLimit = DialogNav.parseIntOr(info.getAttributeValue(null, "pdk"), Integer.MIN_VALUE);
                this.day = DialogNav.parseIntOr(info.getAttributeValue(null, "day"), Integer.MIN_VALUE);
                this.source = info.getAttributeValue(null, "src");
                this.description = info.getAttributeValue(null, "desc");
                this.satellite = DialogNav.parseIntOr(info.getAttributeValue(null, "sat"), Integer.MIN_VALUE);
                // Only a positive "archive" count creates the array; each slot starts at -1,
                // meaning no value.
                int an = DialogNav.parseIntOr(info.getAttributeValue(null, "archive"), Integer.MIN_VALUE);
                if (an > 0) {
                    this.archiveValues = new int[an];

                    for (int i = 0; i < an; ++i) {
                        this.archiveValues[i] = -1;
                    }
                }

                // Drops any cached summary so it is rebuilt from the newly parsed values.
                this.cachedSummary = null;
                return !this.isValid() ? false : true;
            }
        }
    }
}
