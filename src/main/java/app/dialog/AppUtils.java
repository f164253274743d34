/*
 * Static helpers: per-color caches of ColorStateList objects and one-pixel bitmaps, night-mode
 * resolution from the stored setting or the system configuration, and whole-file text reads and
 * writes. The caches are lazily created maps filled through synchronized getters that share the
 * class lock. loadFromFileFast resolves a name against the cache directory and hands it to
 * loadFromFile, saveToFile does the same for writeToFile, and saveAsync builds the target file and
 * hands it to a TaskRunner on a new thread. Errors are logged and turned into null or false
 * results rather than thrown.
 */
package app.dialog;

import static androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO;
import static androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import app.core.CallbackDispatcher;
import com.galrarel.airquality.AirApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.HashMap;

public abstract class AppUtils {

    /**
     * Last resolved night-mode value; isNightMode updates it and returns it whenever it cannot
     * work out a new one.
     */
    public static boolean nightMode = false;
    /**
     * Raw maps keyed by the boxed int color, created on first use by their getters and never
     * cleared here.
     */
    public static HashMap colorStateLists;
    public static HashMap pixelBitmaps;

    /**
     * Returns one shared ColorStateList per color, so repeated calls with the same value get the
     * same object; the result is null only if creation throws.
     */
    public static synchronized ColorStateList getColorStateList(int color) {
        ColorStateList colorStateList = null;
        try {
            if (colorStateLists == null) {
                colorStateLists = new HashMap();
            }

            // The int key autoboxes to Integer, so equal colors find the same entry.
            colorStateList = (ColorStateList) colorStateLists.get(color);
            if (colorStateList == null) {

                colorStateList = ColorStateList.valueOf(color);
                colorStateLists.put(color, colorStateList);
            }

        } catch (Throwable th) {
            AppLog.traceError("BsvUtils", "getColorStateList ", th);
        }

        return colorStateList;
    }

    /**
     * Caches a 1x1 ARGB_8888 bitmap holding only the given color; a cached bitmap is shared
     * between callers, so its pixel must not be changed.
     */
    public static synchronized Bitmap getPixelBitmap(int color) {
        Bitmap bitmap = null;
        try {
            if (pixelBitmaps == null) {
                pixelBitmaps = new HashMap();
            }

            bitmap = (Bitmap) pixelBitmaps.get(color);
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                bitmap.setPixel(0, 0, color);
                pixelBitmaps.put(color, bitmap);
            }
        } catch (Throwable th) {
            AppLog.traceError("BsvUtils", "getPixelBitmap ", th);
        }

        return bitmap;
    }

    /**
     * Resolves night mode in order: a stored forced mode wins, otherwise the context's UI
     * configuration decides; without a context or on error the last known value is returned.
     */
    public static boolean isNightMode(Context context) {
        try {
            int nightDayMode = BsvStorage.nightDayMode;
            // -100: the mode is not loaded from the settings yet
            if (nightDayMode == -100 && context != null) {
                BsvStorage settings = BsvStorage.getInstance(context);
                // Rechecked so a value already set is not replaced; the default -1 is
                // MODE_NIGHT_FOLLOW_SYSTEM, which matches neither forced mode and falls through to
                // the configuration check.
                if (BsvStorage.nightDayMode == -100) {
                    BsvStorage.nightDayMode = settings.getInt("NightDayMode", -1);
                }
                nightDayMode = BsvStorage.nightDayMode;
            }

            // The change is logged only when the cached flag actually flips.
            if (nightDayMode == MODE_NIGHT_NO) {
                if (nightMode) {
                    nightMode = false;
                    AppLog.trace("BsvUtils", "isNightMode changed to " + nightMode + " because nightDayMode=MODE_NIGHT_NO");
                }
                return nightMode;
            }
            if (nightDayMode == MODE_NIGHT_YES) {
                if (!nightMode) {
                    nightMode = true;
                    AppLog.trace("BsvUtils", "isNightMode changed to " + nightMode + " because nightDayMode=MODE_NIGHT_YES");
                }
                return nightMode;
            }

            boolean nightMode2;
            if (context != null) {
                // The mask keeps only the night bits, so the device type bits in uiMode do not
                // affect the comparison.
                int uiMode = context
                        .getResources()
                        .getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
                nightMode2 = uiMode == Configuration.UI_MODE_NIGHT_YES;
                if (nightMode2 != nightMode) {
                    nightMode = nightMode2;
                    AppLog.trace("BsvUtils", "isNightMode changed to " + nightMode);
                }
            }
        } catch (Throwable ex) {
            AppLog.traceError("BsvUtils", "isNightMode", ex);
        }
        return nightMode;

    }

    /**
     * Reads a file by name from the context's cache directory; returns null for a missing context,
     * cache directory or name, and for anything loadFromFile rejects.
     */
    public static String loadFromFileFast(Context context, String fileName, String tag) {
        if (TextUtils.isEmpty(tag)) tag = "BsvFile.loadFromFileFast";

        if (context == null) {
            AppLog.traceError(tag, "loadFromFileFast null context", null);
            return null;
        }

        File folderForCache = context.getCacheDir();
        if (folderForCache == null) {
            AppLog.traceError(tag, "loadFromFileFast null File folder", null);
            return null;
        }

        String folderForCachePath = folderForCache.getPath();
        if (TextUtils.isEmpty(tag)) {
            tag = "BsvFile.loadFromFileFast";
        }

        if (TextUtils.isEmpty(fileName)) {
            AppLog.traceError(tag, "loadFromFileFast null fileName", null);
            return null;
        }

        if (TextUtils.isEmpty(folderForCachePath)) {
            AppLog.traceError(tag, "loadFromFileFast null folder", null);
            return null;
        }

        try {
            return loadFromFile(new File(folderForCachePath, fileName), tag);

        } catch (Throwable th) {
            AppLog.traceError(tag, "loadFromFileFast", th);
        }
        return null;
    }

    /*
     * Returns file content
     *
     * @param file      input file
     * @param logTag    TAG for log records
     * @return          file content
     */
    public static String loadFromFile(File file, String logTag) {
        // Returns null, not an empty string, for a missing or empty file, for one over the size
        // limit and on any read error.
        if (TextUtils.isEmpty(logTag)) logTag = "BsvFile.loadFromFile";

        String txt = null;
        long start = System.currentTimeMillis();
        long len = 0;
        int read = 0;
        int readCount = 0;
        FileInputStream in = null;
        try {

            if (!file.exists()) {
                AppLog.trace(logTag, "loadFromFile not exist. " + AppLog.truncate(15000, file.getAbsolutePath()));
                return null;
            }

            len = file.length();
            if (len <= 0) {
                AppLog.trace(logTag, "loadFromFile len == 0 " + AppLog.truncate(15000, file.getAbsolutePath()));
                return null;
            }

            // 1024 * 1024 * 1024 is 1,073,741,824 bytes; the limit keeps the length within int
            // range for the single buffer below.
            if (len > 1024 * 1024 * 1024) {
                AppLog.trace(logTag, "loadFromFile len is too big. len= " + len + " " + AppLog.truncate(15000, file.getAbsolutePath()));
                return null;
            }

            in = new FileInputStream(file);
            final int maxLen = (int) len;
            final byte[] byteBuf = new byte[maxLen];
            while (true) {
                // read may return fewer bytes than requested, so the loop keeps filling from
                // offset read until the buffer is full or the stream ends; for example, a 10-byte
                // file read as 6 and then 4 bytes ends with read 10 and readCount 2.
                int r = in.read(byteBuf, read, maxLen - read);
                if (r != -1) {
                    read += r;
                    readCount++;

                    if (read >= maxLen) {
                        try {
                            in.close();
                            in = null;
                        } catch (Throwable ex) {
                            AppLog.traceError(logTag, "loadFromFile in.close", ex);
                        }
                        break;
                    }
                } else {
                    // If the stream ends before the buffer is full, for example because the file
                    // shrank after its length was taken, only the bytes read are kept.
                    try {
                        in.close();
                        in = null;
                    } catch (Throwable ex) {
                        AppLog.traceError(logTag, "loadFromFile in.close", ex);
                    }
                    break;
                }
            }
            // Decodes only the bytes actually read, using the platform default charset.
            txt = new String(byteBuf, 0, read);
            AppLog.trace(logTag, "loadFromFile " + AppLog.truncate(15000, file.getAbsolutePath()) + " time=" + (System.currentTimeMillis() - start) + " file length=" + len + " readed=" + read + " stringLen=" + txt.length() + " readCount=" + readCount);

        } catch (Throwable th) {
            // Closed here only if still open, since the loop sets the stream to null after a
            // successful close.
            if (in != null) {
                try {
                    in.close();
                    in = null;
                } catch (Throwable ex) {
                    AppLog.traceError(logTag, "loadFromFile failed in.close ", ex);
                }
            }
            AppLog.traceError(logTag, "loadFromFile", th);
            return null;
        }

        return txt;
    }

    /**
     * Builds the target file from cacheFolder and fileName, using the files directory of the
     * resolved context when no folder is given, then starts a thread whose TaskRunner gets the
     * file, text, handler and taskListener. If the folder is empty or building fails, file stays
     * null and the runner still starts.
     */
    public static void saveAsync(Context context, Handler handler, String cacheFolder, String fileName, String stringToSave, EmailShareTask taskListener) {
        File file = null;
        try {
            Context appContext = AirApplication.contextOrDefault(context);
            if (cacheFolder == null && (appContext != null))
                cacheFolder = appContext.getFilesDir().getPath();

            if (!TextUtils.isEmpty(cacheFolder)) {
                if (!TextUtils.isEmpty(null)) cacheFolder += File.separator + null;
                if (!TextUtils.isEmpty(fileName)) {
                    file = new File(cacheFolder, fileName);
                } else {
                    // Without a file name, the folder path itself becomes the target file.
                    file = new File(cacheFolder);
                }
            }
        } catch (Throwable th) {
            AppLog.traceError("BsvFile", "createFile", th);
        }
        try {
            new Thread(new TaskRunner(context, file, stringToSave, handler, taskListener)).start();
        } catch (Throwable th) {
            AppLog.traceError("BsvFile", "saveAsync", th);
        }
    }

    /**
     * Writes textToSave to fileName in the context's cache directory and reports success; a null
     * context, empty text or empty name returns false before anything is written.
     */
    public static boolean saveToFile(Context context, String fileName, String textToSave, String logTag) {
        if (TextUtils.isEmpty(logTag)) logTag = "BsvUtils.saveToFile";
        try {

            if (context == null) {
                AppLog.traceError(logTag, "saveToFile Empty text  ", null);
                return false;
            }
            if (TextUtils.isEmpty(textToSave)) {
                AppLog.traceError(logTag, "saveToFile Empty text  ", null);
                return false;
            }
            if (TextUtils.isEmpty(fileName)) {
                AppLog.traceError(logTag, "saveToFile Empty text  ", null);
                return false;
            }

            File file = new File(context.getCacheDir(), fileName);
            // No callback is passed, so the boolean is the only result.
            return writeToFile(file, textToSave, logTag, null);

        } catch (Throwable th) {
            AppLog.traceError(logTag, "saveToFile " + fileName, th);
        }
        return false;
    }

    /*
     * Saves string to file
     *
     * @param file input file
     * @param data string to save
     * @param tag  TAG for log records
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static boolean writeToFile(File file, String data, String tag, CallbackDispatcher callback) {
        // Replaces the file's contents with data and returns true on success; empty data, a null
        // file or any exception goes to DialogNav.setResult with the callback, and its value is
        // returned.
        if (TextUtils.isEmpty(tag)) tag = "BsvUtils.saveToFile";

        try {
            if (TextUtils.isEmpty(data))
                return DialogNav.setResult(false, null, "error on save file: no data", tag, callback);

            if (file == null)
                return DialogNav.setResult(false, null, "error on save file: no file", tag, callback);

            long start = System.currentTimeMillis();
            if (file.getParentFile() != null) {
                if (!file.getParentFile().exists()) {
                    // The mkdirs result is ignored; a folder that still does not exist makes the
                    // FileWriter constructor throw into the catch below.
                    file.getParentFile().mkdirs();
                }
            }
            if (file.exists()) {
                file.delete();
            }

            // FileWriter encodes with the platform default charset, the same one loadFromFile
            // decodes with.
            FileWriter out = new FileWriter(file);
            try {
                out.write(data);
                out.flush();
            } finally {
                // Closing in finally releases the file even when write or flush throws, and the
                // exception still reaches the outer catch.
                out.close();
            }
            AppLog.trace(tag, "saveToFile OK to " + file.getPath() + " time=" + (System.currentTimeMillis() - start) + " length=" + data.length() + " ret=true");

            // On success the callback gets a null file, a null error log and true.
            if (callback != null)
                callback.onShareResult(null, null, true);
            return true;
        } catch (Throwable th) {
            return DialogNav.setResult(false, null, th.getMessage(), tag, callback);
        }
    }

}
