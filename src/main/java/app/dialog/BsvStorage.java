/*
 * Process-wide settings store over one SharedPreferences file, named from the package plus a
 * _preferences suffix and kept in a static so every instance shares it. Typed get and put helpers
 * guard against a null key or missing preferences by logging and returning the default, and the
 * int, long and string writers skip unchanged values. On top of these sit purchase state,
 * per-widget colour defaults, text scaling, a generated app id and first-run timestamps, several
 * cached in fields where -1 means not yet read. Diagnostic dumps write stored settings and
 * purchase status into a StringBuilder.
 */
package app.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateFormat;

import android.content.res.Configuration;
import com.galrarel.airquality.AirApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BsvStorage {
    public static BsvStorage instance = null;
    public static SharedPreferences sharedPreferences = null;
    public SharedPreferences preferences = null;

    /**
     * These caches hold -1 until the first read; later reads use the field, and putInt on the same
     * key does not update them.
     */
    public int marketPlaceAllowAlwaysCache = -1;
    public int activationExternalCache = -1;
    public int activationServerCache = -1;
    public int cachedSetting = Integer.MIN_VALUE;
    /**
     * Cached end time of a purchase reward in epoch milliseconds; 0 after it expires.
     */
    public long purchaseRewardTimeCache = -1;

    public int googleStoreCache = -1;
    public int televisionCache = -1;

    public static String appId = null;

    public static int unitDistanceLength = -1;
    public static final String[] distanceUnits = new String[]{"km", "mi", "nmi"};
    public static final int[] distanceSteps = new int[]{4, 6, 8, 10, 11, 12, 13, 14, 16, 18, 20, 24, 30};
    /**
     * -1 until first read, -2 when the isPurchased key is absent, otherwise the stored 0 or 1;
     * shared across instances and written under purchaseLock.
     */
    public static int purchasedState = -1;
    public static Class sampleActivity = null;
    public static Class altSampleClass = null;
    public static final Object purchaseLock = new Object();
    /**
     * Static, so initCreateTime does its work at most once per process even if more BsvStorage
     * objects are built.
     */
    public static boolean createTimeSet = false;
    public static int nightDayMode = -100;
    /** 0 until read: 1 for a 24-hour clock, -1 for 12-hour. */
    public static int hourFormatState = 0;

    /**
     * Double-checked creation: the first caller's context builds the single instance, and later
     * contexts are ignored.
     */
    public static BsvStorage getInstance(Context context) {
        if (instance == null) {
            synchronized (BsvStorage.class) {
                if (instance == null) instance = new BsvStorage(context);
            }
        }
        return instance;
    }

    public BsvStorage(Context context) {
        try {
            context = AirApplication.contextOrDefault(context);

            String prefName = null;
            if (TextUtils.isEmpty(prefName)) {
                // An existing static file handle is reused; otherwise the package-named file is
                // opened in private mode and then published to the static field.
                preferences = sharedPreferences;
                if (preferences == null) {
                    String pack = context.getPackageName();
                    prefName = pack + "_preferences";
                    preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                }
                sharedPreferences = preferences;
            } else {
                preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            }
            initCreateTime(context);
        } catch (Throwable e) {
            // An exception here is only logged; if preferences stayed null, every getter returns
            // its default and every put logs and returns.
            AppLog.traceError("BsvStorage", "BsvStorage()", e);
        }
    }

    /**
     * Example: widgetId 5, value 3, not default, dark gives "ColorNight_3_5". A default day key
     * with value 3 is "ColorDayDef_3". value 0 leaves out the value part.
     */
    public static String colorKey(int widgetId, int value, boolean isDefault, boolean isDark) {
        // Default keys carry no widget id: value 3 at night gives ColorNightDef_3.
        if (isDefault) return appendId(value, isDark ? "ColorNightDef" : "ColorDayDef");
        String key = isDark ? "ColorNight" : "ColorDay";

        key = appendId(value,key);

        // The widget id is always appended, so id 0 still yields a suffix such as ColorDay_3_0.
        key = key + "_" + String.valueOf(widgetId);
        return key;
    }

    public static String appendId(long id, String key) {
        // Zero ids are omitted, so appendId(0, key) returns key unchanged.
        if (id != 0 && id != 0) key = key + "_" + String.valueOf(id);
        return key;
    }

    /**
     * Unlike the other writers this one writes even when the stored value already matches.
     */
    public final void putBoolean(String key, boolean value) {
        if (key == null) {
            AppLog.traceError("BsvStorage", "putBoolean key== null", null);
            return;
        }
        if (preferences == null) {
            AppLog.traceError("BsvStorage", "putBoolean mSharedPreferences== null", null);
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        if (editor == null) return;
        editor.putBoolean(key, value);
        // apply updates the in-memory map at once and writes to disk in the background, so a read
        // right after sees the new value.
        editor.apply();
    }

    public final void putInt(String key, int value) {
        if (key == null) {
            AppLog.traceError("BsvStorage", "putInt key== null", null);
            return;
        }
        if (preferences == null) {
            AppLog.traceError("BsvStorage", "putInt mSharedPreferences== null", null);
            return;
        }
        // The probe default can never equal value, so a missing key always counts as changed:
        // putInt(k, 5) on an empty store reads Integer.MIN_VALUE and writes; putInt(k,
        // Integer.MIN_VALUE) reads 0 and writes.
        if (getInt(key, value == Integer.MIN_VALUE ? 0 : Integer.MIN_VALUE) == value) return;
        SharedPreferences.Editor editor = preferences.edit();
        if (editor == null) return;
        editor.putInt(key, value);
        editor.apply();
    }

    public final void putLong(String key, long value) {
        if (key == null) {
            AppLog.traceError("BsvStorage", "putLong key== null", null);
            return;
        }
        if (preferences == null) {
            AppLog.traceError("BsvStorage", "putLong mSharedPreferences== null", null);
            return;
        }
        // Same probe as putInt, using Long.MAX_VALUE when value is Long.MIN_VALUE.
        if (getLong(key, value == Long.MIN_VALUE ? Long.MAX_VALUE : Long.MIN_VALUE) == value)
            return;
        SharedPreferences.Editor editor = preferences.edit();
        if (editor == null) return;
        editor.putLong(key, value);
        editor.apply();
    }

    public final void putString(String key, String value) {
        if (key == null) {
            AppLog.traceError("BsvStorage", "putString key== null", null);
            return;
        }
        if (preferences == null) {
            AppLog.traceError("BsvStorage", "putString mSharedPreferences== null", null);
            return;
        }
        String old = getString(key, null);
        // Two nulls count as unchanged, null against a string counts as changed, and two strings
        // defer to DialogNav.equalsOrBothEmpty.
        boolean notchanged = (value == null && old == null) ||
                (value != null && old != null && DialogNav.equalsOrBothEmpty(value, old));

        if (notchanged) return;
        SharedPreferences.Editor editor = preferences.edit();
        if (editor == null) return;
        // Storing null through SharedPreferences.Editor removes the key, which is how the purchase
        // setters clear product ids.
        editor.putString(key, value);
        editor.apply();
        String s = value;
        // Values under hidden_ keys are masked before logging.
        if (key.startsWith("hidden_")) s = "*****";
        AppLog.trace("BsvStorage", "putString: " + key + " value=" + AppLog.truncateForLog(s));
    }

    public final void initCreateTime(Context context) {
        if (createTimeSet) return;
        // The flag is set before the try, so a failure is not retried later in the process.
        createTimeSet = true;
        try {
            long t = getLong("CreateTime", 0);
            // CreateTime is written once, on the first run where it reads 0.
            if (t == 0) putLong("CreateTime", System.currentTimeMillis());
            String sVersion = DialogNav.getAppVersionName(context);
            if (!TextUtils.isEmpty(sVersion)) {
                // CreateVersion and LastVersion are seeded together only while CreateVersion is
                // empty, so later upgrades keep the first version.
                if (TextUtils.isEmpty(getString("CreateVersion", null))) {
                    AppLog.trace("BsvStorage", "setCreateVersion sVersion=" + sVersion);
                    putString("CreateVersion", sVersion);
                    putString("LastVersion", sVersion);
                }
                long versionUpdateTime = sVersion == null ? 0 : getLong("VersionUpdateTime_" + sVersion, 0);
                // Each distinct version name gets its own VersionUpdateTime_ key, recorded the
                // first time this runs under that version.
                if (versionUpdateTime == 0) {
                    versionUpdateTime = System.currentTimeMillis();
                    putLong("VersionUpdateTime_" + sVersion, versionUpdateTime);
                }
            }
        } catch (Throwable e) {
            AppLog.traceError("BsvStorage", "getInstance", e);
        }
    }

    public final void setLastActivityMap(boolean map) {
        putBoolean("isLastActivityMap", map);
    }

    public final void setPurchasedBy(String googleName, int googleType, boolean purchased) {
        // googleType 2 is in-app, 1 is subscription, and any other value sets the overall
        // purchased flag directly.
        if (googleType == 2) setPurchasedInApp(purchased);
        else if (googleType == 1) setPurchasedSubs(purchased);
        else setPurchased(purchased);

        // The product id is stored only for a purchase of type 1 or 2 with a non-empty name;
        // clearing happens inside the setters.
        if (purchased && googleType == 1 && !TextUtils.isEmpty(googleName))
            putString("isPurchasedSubsID", googleName);
        else if (purchased && googleType == 2 && !TextUtils.isEmpty(googleName))
            putString("isPurchasedInAppID", googleName);
    }

    public final void setPurchased(boolean purchased) {
        // The static state and the stored int change together under the lock, and only when the
        // value differs from the cached state.
        if ((purchased ? 1 : 0) != purchasedState) {
            synchronized (purchaseLock) {
                purchasedState = purchased ? 1 : 0;
                putInt("isPurchased", purchased ? 1 : 0);
            }
            AppLog.trace("BsvStorage", "setPurchased=" + (purchased ? 1 : 0));
        }
        // Clearing the overall flag also clears both sub-flags and their ids; the sub-setters call
        // back here only when setting true, and that call returns at this point, so there is no
        // loop.
        if (purchased) return;
        setPurchasedInApp(false);
        setPurchasedSubs(false);
    }

    public final void setPurchasedInApp(boolean purchased) {
        putInt("isPurchasedInApp", purchased ? 1 : 0);
        // A true in-app flag also raises the overall flag; false removes the stored in-app id.
        if (purchased) setPurchased(true);
        else putString("isPurchasedInAppID", null);
    }

    public final void setPurchasedSubs(boolean purchased) {
        putInt("isPurchasedSubs", purchased ? 1 : 0);
        if (purchased) {
            // isPurchasedSubsInHistory is set true here and never cleared in this class.
            putBoolean("isPurchasedSubsInHistory", true);
            setPurchased(true);
        } else putString("isPurchasedSubsID", null);
    }

    public final boolean isActivationExternalApp() {
        if (activationExternalCache == -1)
            activationExternalCache = getInt("ActivationExternalApp", 0);
        return activationExternalCache == 1;
    }

    public final boolean isActivityCircle() {
        return getBoolean("ActivityCircle", true);
    }

    public final boolean isActivityGraph() {
        return getBoolean("ActivityGraph", true);
    }

    public final boolean isActivityTable() {
        return getBoolean("ActivityTable", true);
    }

    public final String getAppId() {
        // The static cache is checked first, then the stored appID; only when both are empty is a
        // new id built from z_ and a random UUID and persisted.
        if (!TextUtils.isEmpty(appId)) return appId;
        appId = getString("appID", null);
        if (!TextUtils.isEmpty(appId)) return appId;
        String devId = UUID.randomUUID().toString();
        if (TextUtils.isEmpty(devId)) devId = String.valueOf(System.currentTimeMillis());
        appId = "z_" + devId;
        putString("appID", appId);
        return appId;
    }

    /**
     * The context argument is unused; the name comes from the AppName key, defaulting to app.
     */
    public String getAppName(Context context) {
        return getString("AppName", "app");
    }

    public Class getStorageClass() {
        // Returns null here; the class is not final, so a subclass can supply a class.
        return null;
    }

    public final boolean getBoolean(String key, boolean def) {
        if (key == null) {
            AppLog.traceError("BsvStorage", "getBoolean key== null", null);
            return def;
        }
        if (preferences == null) {
            AppLog.traceError("BsvStorage", "getBoolean mSharedPreferences== null", null);
            return def;
        }
        return preferences.getBoolean(key, def);
    }

    public final int getColor(Context context, int value, int id) {
        // Night mode is first read without a context; that key is kept if already stored,
        // otherwise a context-based reading picks the key when it differs.
        boolean isNight = AppUtils.isNightMode(null);
        boolean isNightText = AppUtils.isNightMode(null);
        String colorKey = colorKey(id, value, false, isNightText);
        if (preferences == null || !preferences.contains(colorKey)) {
            if (context != null) {
                isNight = AppUtils.isNightMode(context);
                if (isNight != isNightText) {
                    colorKey = colorKey(id, value, false, isNight);
                }
            }
        } else {
            isNight = isNightText;
        }

        // A stored colour for the chosen key is returned as is.
        if (!(preferences == null || !preferences.contains(colorKey))) {
            return getInt(colorKey, 0xFF808080);
        }

        int color = 0;

        // A non-zero widget id lets a stored default colour for the same value and mode override
        // the built-in fallback.
        boolean hasId = id != 0;

        // Values 1, 3, 61, 62 and 63 get a day or night fallback that getColorOrDefault may
        // replace with a stored default or a resource colour; any other value yields 0.
        switch (value) {
            case 1:
                color = isNight ? 0xFF000001 : 0xFF0070B4;
                color = getColorOrDefault(R.color.colorAccentInverse, value, hasId, color, context, isNight);
                break;
            case 61:
                color = isNight ? 0xFF202021 : 0x80FFFFFE;
                color = getColorOrDefault(R.color.colorPrimaryInverse, value, hasId, color, context, isNight);
                break;
            case 62:
                color = isNight ? 0x80808081 : 0x80FFFFFE;
                color = getColorOrDefault(R.color.colorPrimaryDarkInverse, value, hasId, color, context, isNight);
                break;
            case 63:
                color = isNight ? 0xFF202021 : 0xFF0090C1;
                color = getColorOrDefault(R.color.colorPrimaryLightInverse, value, hasId, color, context, isNight);
                break;
            case 3:
                color = isNight ? 0xFF808081 : 0xFFFFFFFE;
                color = getColorOrDefault(R.color.colorPrimaryText, value, hasId, color, context, isNight);
                break;
            case 0:
            case 2:
            default:
                break;

        }
        // The result is stored under the chosen key, so the next call returns it from preferences.
        // Example: id 5, value 3, day mode, nothing stored: key ColorDay_3_5 receives the resolved
        // colour.
        putInt(colorKey, color);
        return color;
    }

    // A stored default color wins, then the resource color, then the given fallback.
    public final int getColorOrDefault(int colorId, int value, boolean isDefault, int color, Context context, boolean isNight) {
        // The stored default is consulted only when isDefault is true; getColor passes whether the
        // widget id is non-zero.
        if (isDefault) {
            String colorKey = colorKey(0, value, true, isNight);
            boolean contains = (preferences != null) && preferences.contains(colorKey);
            if (contains) {
                return getInt(colorKey, color);
            }
        }
        // A colorId of 0 or a null context skips the resource lookup; any exception from getColor
        // falls back to color.
        if (context != null && colorId != 0) try {
            return context.getColor(colorId);
        } catch (Throwable t) {
            return color;
        }
        return color;
    }

    public final int getInt(String key, int def) {
        if (key == null) {
            AppLog.traceError("BsvStorage", "getInt key== null", null);
            return def;
        }
        if (preferences == null) {
            AppLog.traceError("BsvStorage", "getInt mSharedPreferences== null", null);
            return def;
        }
        return preferences.getInt(key, def);
    }

    public final long getLong(String key, long def) {
        if (key == null) {
            AppLog.traceError("BsvStorage", "getLong key== null", null);
            return def;
        }
        if (preferences == null) {
            AppLog.traceError("BsvStorage", "getLong mSharedPreferences== null", null);
            return def;
        }
        return preferences.getLong(key, def);
    }

    public final String getString(String key, String def) {
        if (key == null) {
            AppLog.traceError("BsvStorage", "getString key== null", null);
            return def;
        }
        if (preferences == null) {
            AppLog.traceError("BsvStorage", "getString mSharedPreferences== null", null);
            return def;
        }
        return preferences.getString(key, def);
    }

    public final int getTextSize(int offset) {
        // Offset 0 reads TextSize_a, any other offset TextSize_w; both default to 12.
        return getInt(offset == 0 ? "TextSize_a" : "TextSize_w", 12);
    }

    public final float getTextScale(Context context, int offset) {
        float dimension = 12;
        if (context != null) dimension = context.getResources().getDimension(R.dimen.text_size_default);
        // Scales the default dimension by size/12 and clamps at 1: dimension 24 with stored size
        // 18 gives 36; with no context the dimension is 12, so the result equals the stored size.
        float textScale = dimension * getTextSize(offset) / 12f;
        return textScale > 1 ? textScale : 1;
    }

    public final boolean isMarketPlaceAllowAlways() {
        if (marketPlaceAllowAlwaysCache == -1)
            marketPlaceAllowAlwaysCache = getInt("MarketPlaceAllowAlways", 0);
        return marketPlaceAllowAlwaysCache == 1;
    }

    public final void dumpSettings(StringBuilder sb) {
        try {
            sb.append("settings: ");

            if (preferences == null) {
                sb.append(" Preferences is null\r\n");
            } else try {
                sb.append("\r\n");
                Map<String, ?> allEntries = preferences.getAll();
                List<String> keys = allEntries == null ? null : new ArrayList<>(allEntries.keySet());
                if (keys == null) return;
                // Sorting gives an alphabetical, repeatable dump.
                Collections.sort(keys);
                for (String key : keys) {
                    try {
                        if (key == null) continue;
                        sb.append(key);
                        sb.append(":\t");
                        Object o = allEntries.get(key);
                        if (o == null) continue;

                        // Keys containing password, equal to CrewA or starting with hidden_ have
                        // their values masked.
                        if (key.contains("password") ||
                                key.compareTo("CrewA") == 0
                                || key.startsWith("hidden_")
                        ) o = "*******";
                        sb.append(o.toString());
                        sb.append("\r\n");
                    } catch (Throwable t) {
                        // An error on one entry appends its message and ends the listing.
                        sb.append(t.getMessage());
                        break;
                    }
                }
            } catch (Throwable t) {
            }
        } catch (Throwable t) {
        }
    }

    public final void dumpStatus(StringBuilder sb) {
        AppLog.appendLine(sb, " CreateTime: ", LogRecord.formatTime(getLong("CreateTime", 0)), true);
        String sVersion = DialogNav.getAppVersionName(null);
        long versionUpdateTime = sVersion == null ? 0 : getLong("VersionUpdateTime_" + sVersion, 0);
        AppLog.appendLine(sb, " versionUpdateTime: ", LogRecord.formatTime(versionUpdateTime), true);
        AppLog.appendLine(sb, " CreateVersion: ", getString("CreateVersion", null), true);
        AppLog.appendInt(getInt("ShopID", 50), "shopID ", sb);
        AppLog.appendBool(sb, "isPurchased ", isPurchased(true, true, true), true);
        // Reward, marketplace and activation details are listed only when some purchase route is
        // active; PurchasedDebug is always shown as -1.
        if (isPurchased(true, true, true)) {
            AppLog.appendBool(sb, "isPurchaseRewardTime ", hasPurchaseReward(), true);
            AppLog.appendBool(sb, "getMarketPlaceAllowAlways ", isMarketPlaceAllowAlways(), true);
            if (activationServerCache == -1)
                activationServerCache = getInt("ActivationServer", 0);
            AppLog.appendBool(sb, "getActivationServer ", activationServerCache == 1, true);
            AppLog.appendBool(sb, "getActivationExternalApp ", isActivationExternalApp(), true);
            AppLog.appendInt(-1, "PurchasedDebug ", sb);
        }
    }

    public final int getUnitDistanceLength(Context context) {
        if (unitDistanceLength == -1) {
            // The clock format is resolved once and shared through the static hourFormatState;
            // without a context it stays 0.
            if (BsvStorage.hourFormatState == 0 && context != null)
                BsvStorage.hourFormatState = DateFormat.is24HourFormat(context) ? 1 : -1;
            // With no stored value, a 24-hour clock gives 0 and a 12-hour or unknown clock gives
            // 1.
            unitDistanceLength = getInt("UnitDistanceLength", BsvStorage.hourFormatState != 1 ? 1 : 0);
        }
        return unitDistanceLength;
    }

    public final boolean hasPurchaseReward() {
        long startTime = purchaseRewardTimeCache;
        if (startTime == -1) {
            startTime = getLong("PurchaseRewardTime", 0);
            purchaseRewardTimeCache = startTime;
        }
        if (startTime <= 0) return false;
        long time = System.currentTimeMillis();
        // PurchaseRewardTime holds an end time in epoch milliseconds; the reward counts while that
        // time is not yet past.
        if (startTime >= time) return true;
        // Once expired, cache and stored value drop to 0, so later calls return false at once
        // without reading the clock.
        purchaseRewardTimeCache = 0;
        putLong("PurchaseRewardTime", 0);
        return false;
    }

    public final boolean isPurchased(boolean rewardTime, boolean marketPlace, boolean externalApp) {
        // The locked re-check makes the first read happen once; an absent key is recorded as -2,
        // which counts as not purchased.
        if (purchasedState == -1) {
            synchronized (purchaseLock) {
                if (purchasedState == -1) purchasedState = getInt("isPurchased", -2);
            }
        }
        // Checks stop at the first yes; the three flags pick which alternatives count, and
        // marketPlace covers both MarketPlaceAllowAlways and ActivationServer.
        if (purchasedState == 1) return true;
        if (rewardTime && hasPurchaseReward()) return true;
        if (marketPlace && isMarketPlaceAllowAlways()) return true;
        if (marketPlace) {
            if (activationServerCache == -1)
                activationServerCache = getInt("ActivationServer", 0);
            if (activationServerCache == 1) return true;
        }
        if (externalApp && isActivationExternalApp()) return true;
        return false;
    }

    public final boolean isGoogleStoreAllowed() {
        // Purchased users always get true; otherwise a stored GoogleStoreEnabled of true or
        // DialogNav.isRussianPositiveOffset() makes the answer false.
        if (!isPurchased(true, true, true)) {
            if (googleStoreCache == -1)
                googleStoreCache = getBoolean("GoogleStoreEnabled", false) ? 1 : 0;
            if (googleStoreCache == 1) return false;
            if (DialogNav.isRussianPositiveOffset()) return false;
        }

        return true;
    }

    public final boolean isTelevision() {
        if (televisionCache == -1) {
            Context context = AirApplication.contextOrDefault(null);
            // android.software.leanback is the Android TV feature; the check is cached, and
            // TVDisabled can still turn the answer off on a TV.
            televisionCache = context.getPackageManager().hasSystemFeature("android.software.leanback") ? 1 : 0;
        }
        if (televisionCache != 1) return false;
        return !getBoolean("TVDisabled", false);
    }
}
