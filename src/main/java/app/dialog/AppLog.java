/*
 * Collects a capped, newest-first trace log in memory and builds technical reports from it. The
 * trace helpers format a tagged line and hand it to addToLog, and the string helpers cut, mask and
 * flatten values for those lines. sendTechnicalReport gathers app, device and storage details,
 * every trace entry and the actions map into one text and passes it to
 * DialogNav.sendMailWithTextInAttachment. All state is static, and traceLog is touched only under
 * the AppLog class lock.
 */
package app.dialog;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.galrarel.airquality.AirApplication;
import com.google.android.gms.internal.ads.Np;

import app.text.TextFormat;
import formats.ValueFormatter;
import holders.ValueBox;
import app.tasks.FileDeleteTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class AppLog {
    /**
     * Once anything is logged, index 0 holds a fixed header record; newer entries are inserted at
     * index 1, so the list runs from newest to oldest.
     */
    public static final ArrayList traceLog = new ArrayList();
    /**
     * Sorted by key; dumpActions prints each value with its key.
     */
    public static final TreeMap actions = new TreeMap();
    public static final String reportEmail = "report@mail.example";
    /**
     * Caches the version name after the first successful lookup.
     */
    public static String lastAppVersion = null;

    /**
     * Example of the cap: with 3001 entries, the last and oldest one is removed before the new
     * entry goes in at index 1, so the list never holds more than 3001 records, header included.
     * Any failure drops the entry silently.
     */
    public static synchronized void addToLog(String text) {
        ArrayList<LogRecord> list = traceLog;
        if (list == null) {
            return;
        }
        try {
            int size = list.size();
            if (size > 3000 && size > 0) {
                list.remove(size - 1);
            }
            // The header also makes index 1 valid, since add(1, …) on an empty list would throw
            // IndexOutOfBoundsException.
            if (list.size() == 0) {
                list.add(0, new LogRecord("Click here to send e-mail us with report"));
            }
            list.add(1, new LogRecord(text));
        } catch (Throwable e) {
        }
    }

    /**
     * Starts an ACTION_SEND intent with the recipient, subject and body as extras, each left out
     * when empty. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it, and any failure,
     * such as no app able to handle it, is ignored.
     */
    public static void sendReportEmail(Context context, String to, String subject, String body) {
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent("android.intent.action.SEND");
            if (!TextUtils.isEmpty(to)) {
                intent.putExtra("android.intent.extra.EMAIL", new String[]{to});
            }
            String cc = null;
            if (!TextUtils.isEmpty(cc)) {
                intent.putExtra("android.intent.extra.CC", new String[]{cc});
            }
            if (!TextUtils.isEmpty(subject)) {
                intent.putExtra("android.intent.extra.SUBJECT", subject);
            }
            if (!TextUtils.isEmpty(body)) {
                intent.putExtra("android.intent.extra.TEXT", body + "\r\n");
            }
            intent.setType("application/octet-stream");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
        }
    }

    public static void appendInt(int val, String name, StringBuilder report) {
        appendLine(report, name, Integer.toString(val), true);
    }

    /**
     * Writes the name, then a colon only when both name and value are given, then the value, then
     * CRLF or a space. A value with "assword" after its first character is cut just after that
     * word, so "user password=abc" becomes "user password".
     */
    public static void appendLine(StringBuilder report, String name, String value, boolean newLine) {
        if (name != null) {
            report.append(name);
        }
        if (value != null && name != null) {
            report.append(": ");
        }
        if (value != null) {
            int posPassword2 = value.indexOf("assword");
            String value2 = value;
            if (posPassword2 > 0) {
                value2 = value.substring(0, posPassword2 + 7);
            }
            report.append(value2);
        }
        report.append(newLine ? "\r\n" : " ");
    }

    public static void appendBool(StringBuilder report, String name, boolean value, boolean newLine) {
        appendLine(report, name, Boolean.toString(value), newLine);
    }

    /**
     * Lines are sorted as plain strings, so the formatted value text decides the order; a failure
     * keeps only what was appended before it.
     */
    public static String dumpActions() {
        String ret = "actions:\r\n";
        try {
            ArrayList<String> list = new ArrayList<>();
            for (Map.Entry entry : (Set<Map.Entry>) actions.entrySet()) {
                ValueBox box = new ValueBox(entry.getValue());
                list.add(ValueFormatter.DEFAULT.format(box) + ": " + (String) entry.getKey());
            }
            Collections.sort(list);
            for (String s : list) {
                ret = ret + s + "\r\n";
            }
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * The subject is "Report", the stored AppName and msg. The technical data sits between start
     * and end markers, framed by the same string resource, and goes with body to
     * DialogNav.sendMailWithTextInAttachment; if building it throws, it stays empty and the mail
     * is sent without it.
     */
    public static void sendTechnicalReport(Activity activity, String msg, String body) {
        String appName = BsvStorage.getInstance(activity).getString("AppName", "app");
        String subject = new StringBuilder("Report ").append(appName == null ? "" : appName).append(" ").append(msg).toString();
        String devInfoToSend = "";
        boolean sendDevInfo = TextUtils.isEmpty(null);
        if (sendDevInfo) {
            try {
                StringBuilder report = new StringBuilder();
                if (activity != null) {
                    report.append(activity.getResources().getString(2131886814));
                }
                report.append("\r\n\r\n---start of technical data about app state-----\r\n");
                appendLine(report, "app ", DialogNav.getAppPackageName(activity), true);
                String version;
                // The version name comes from the cache, otherwise from the package manager; a
                // null activity gives "0.0.0" and a failed lookup gives "0.0", and neither is
                // cached.
                if (!TextUtils.isEmpty(lastAppVersion)) {
                    version = lastAppVersion;
                } else if (activity == null) {
                    version = "0.0.0";
                } else {
                    try {
                        version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                        lastAppVersion = version;
                    } catch (Throwable e) {
                        version = "0.0";
                    }
                }
                appendLine(report, "app version ", version, true);
                appendBool(report, "purchased ", BsvStorage.getInstance(activity).isPurchased(true, true, true), true);
                appendLine(report, "appid", BsvStorage.getInstance(activity).getAppId(), true);
                String installer;
                try {
                    // A null activity or a failed lookup puts the error message in place of the
                    // installer name.
                    installer = activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
                } catch (Throwable th) {
                    installer = "getInstallerPackageName error: " + th.getMessage();
                }
                appendLine(report, "InstallerPackageName", installer, true);
                appendLine(report, "Language", DialogNav.getLanguageCode(), true);
                appendLine(report, "device ", Build.DEVICE, true);
                appendLine(report, "model ", Build.MODEL, true);
                int sdk = Build.VERSION.SDK_INT;
                appendLine(report, "BASE_OS ", Build.VERSION.BASE_OS, true);
                appendBool(report, "TV ", BsvStorage.getInstance(null).isTelevision(), true);
                appendLine(report, "CODENAME ", Build.VERSION.CODENAME, true);
                appendLine(report, "RELEASE ", Build.VERSION.RELEASE, true);
                appendInt(sdk, "SDK_INT ", report);
                appendLine(report, "MANUFACTURER ", Build.MANUFACTURER, true);
                // The version code is cached in DialogNav.versionCode, and 0 means not fetched
                // yet. A real code of 0 would be looked up again on every report.
                int versionCode = DialogNav.versionCode;
                if (versionCode == 0) {
                    if (activity != null) {
                        try {
                            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                            DialogNav.versionCode = versionCode;
                        } catch (Throwable e) {
                            versionCode = 0;
                        }
                    } else {
                        versionCode = 0;
                    }
                }
                appendInt(versionCode, "versionCode", report);
                int timeZone = DialogNav.getTimeZoneOffset();
                int newTimeZone = DialogNav.getTimeZoneOffset();
                // Integer.MIN_VALUE prints Unk; other offsets are divided by 60000, so 10800000
                // prints 180. A second line appears only if the two reads differ.
                appendLine(report, "timeZone,min", timeZone == Integer.MIN_VALUE ? "Unk" : String.valueOf(timeZone / 60000), true);
                if (newTimeZone != timeZone) {
                    appendLine(report, "timeZoneNew,min", newTimeZone != Integer.MIN_VALUE ? String.valueOf(newTimeZone / 60000) : "Unk", true);
                }
                report.append("\r\n");
                Application application = activity == null ? null : activity.getApplication();
                // Only an AirApplication adds its own section here.
                if (application instanceof AirApplication) {
                    ((AirApplication) application).appendReport(report);
                }
                report.append("\r\n");
                BsvStorage.getInstance(activity).dumpStatus(report);
                // Same lock as addToLog, so no entry is added while the log is copied.
                synchronized (AppLog.class) {
                    for (int i = 0; i < traceLog.size(); i++) {
                        ((LogRecord) traceLog.get(i)).appendTo(report);
                        report.append("\r\n");
                    }
                }
                report.append(dumpActions());
                report.append("\r\n");
                BsvStorage.getInstance(activity).dumpSettings(report);
                report.append("\r\n");
                report.append("\r\n---end of technical data about app state-----\r\n");
                if (activity != null) {
                    report.append(activity.getResources().getString(2131886814));
                }
                devInfoToSend = report.toString();
            } catch (Throwable e) {
            }
        } else {
            devInfoToSend = null;
        }
        DialogNav.sendMailWithTextInAttachment(activity, reportEmail, devInfoToSend, subject, body, true);
    }

    /**
     * Example: identify(holder, "BsvAdapter") gives "BsvAdapter@" plus the hash in hex; a null
     * object gives "BsvAdapter@0", and a null base gives "null@…".
     */
    public static String identify(Object object, String base) {
        if (base == null) {
            base = "null";
        }
        int hash = 0;
        if (object != null) {
            hash = object.hashCode();
        }
        return base + "@" + Integer.toHexString(hash);
    }

    /**
     * 0 gives "00". The shared SimpleDateFormat in DialogNav.dateFormat is created on first use
     * and used under the DialogNav class lock, since SimpleDateFormat is not thread-safe; output
     * looks like "05T14:03:09", and a failure returns null.
     */
    public static String formatTime(long time) {
        String ret;
        if (time == 0) {
            return "00";
        }
        Date date = new Date(time);
        synchronized (DialogNav.class) {
            try {
                if (DialogNav.dateFormat == null) {
                    DialogNav.dateFormat = new SimpleDateFormat("dd'T'HH:mm:ss", Locale.getDefault());
                }
                ret = DialogNav.dateFormat.format(date);
            } catch (Throwable th) {
                ret = null;
            }
        }
        return ret;
    }

    public static String durationSince(long start) {
        return " duration=" + (System.currentTimeMillis() - start) + " ms. ";
    }

    /**
     * Texts over 150 characters keep 149 of them plus an ellipsis, 150 in all, and CR and LF
     * become _CR_ and _LF_ so the entry stays on one line.
     */
    public static String truncateForLog(String text) {
        if (text == null) {
            return "null";
        }
        if (text.length() > 150) {
            text = text.substring(0, 149) + "…";
        }
        return text.replace("\r", "_CR_").replace("\n", "_LF_");
    }

    /**
     * Example: truncate(5, "abcdefgh") gives "abcd...length=8". maxLength must be at least 1
     * whenever text can be longer than it, or substring throws.
     */
    public static String truncate(int maxLength, String text) {
        if (text == null) {
            return "null";
        }
        if (text.length() > maxLength) {
            return text.substring(0, maxLength - 1) + "..." + "length=" + String.valueOf(text.length());
        }
        return text;
    }

    /**
     * null gives "null" and an empty list gives "empty"; otherwise the count comes first and each
     * element passes through truncate with a 15000 limit.
     */
    public static String listToString(List<String> array) {
        if (array == null) {
            return "null";
        }
        if (array.size() == 0) {
            return "empty";
        }
        String ret = "listSize=" + array.size() + ": ";
        for (String s : array) {
            ret = Np.m(ret).append(truncate(15000, s)).append("; ").toString();
        }
        return ret;
    }

    /**
     * Same output shape as listToString, for arrays.
     */
    public static String arrayToString(String[] array) {
        if (array == null) {
            return "null";
        }
        if (array.length == 0) {
            return "empty";
        }
        String ret = TextFormat.build(array.length, ": ", new StringBuilder("listSize="));
        for (String s : array) {
            ret = Np.m(ret).append(truncate(15000, s)).append("; ").toString();
        }
        return ret;
    }

    /**
     * A null title counts as empty, and a null array gives the title plus " is null"; otherwise
     * the length and each value are appended, each value after a space.
     */
    public static String intArrayToString(String title, int[] array) {
        if (title == null) {
            title = "";
        }
        if (array == null) {
            return title + " is null";
        }
        StringBuilder result = Np.n(title, ": size=");
        result.append(array.length);
        for (int i : array) {
            result.append(" ");
            result.append(i);
        }
        return result.toString();
    }

    /**
     * Each entry reads "tag: text", with "BsvTrace" for a null tag and "null" for null text.
     */
    public static void trace(String tag, String text) {
        StringBuilder message = new StringBuilder();
        if (tag == null) {
            tag = "BsvTrace";
        }
        message.append(tag);
        message.append(": ");
        message.append(text == null ? "null" : text);
        addToLog(message.toString());
    }

    /**
     * The action and the extras' toString are added only when present, and the task number always
     * ends the message.
     */
    public static void traceIntent(String tag, String text, Intent intent, int task) {
        String message;
        if (text == null) {
            text = "";
        }
        if (intent == null) {
            message = text + ". intent is null";
        } else {
            message = text + ". intent:";
            String action = intent.getAction();
            if (action != null) {
                message = Np.j(message, " action=", action);
            }
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                message = Np.n(message, " Extras=").append(bundle.toString()).toString();
            }
        }
        trace(tag, message + " task=" + task);
    }

    /**
     * The exception's message is used, or its toString when the message is empty, cut to 15000
     * characters; the entry reads "tag ERR: text" followed by the exception part.
     */
    public static void traceError(String tag, String text, Throwable exception) {
        String text2 = text == null ? "null" : text;
        if (tag == null) {
            tag = "BsvTrace";
        }
        if (exception != null) {
            String exText = exception.getMessage();
            if (!TextUtils.isEmpty(exText)) {
                text2 = Np.n(text2, " Exception: ").append(truncate(15000, exText)).toString();
            } else {
                text2 = Np.n(text2, " Exception: ").append(truncate(15000, exception.toString())).toString();
            }
        }
        addToLog(tag + " ERR: " + text2);
    }

    /**
     * Goes to traceError with no exception when isError is true, otherwise to trace.
     */
    public static void traceMaybeError(String tag, String text, boolean isError) {
        if (isError) {
            AppLog.traceError(tag, text, null);
        } else {
            AppLog.trace(tag, text);
        }
    }

    /**
     * The message falls back from the text joined with the exception message, to a string resource
     * with "99" replaced by "A2", to "Unknown error A1". The task is posted to the main looper, so
     * it runs on the UI thread whichever thread calls; if posting fails, the error goes to Logcat.
     * The entry is always added to the trace log.
     */
    public static void traceErrorWithToast(Context context, String tag, String textIn, Throwable exception) {
        String text;
        String text2 = textIn;
        if (exception != null) {
            String exText = exception.getMessage();
            if (!TextUtils.isEmpty(exText)) {
                text2 = DialogNav.joinNonEmpty(textIn, truncate(15000, exText), true, ". ");
            } else {
                text2 = DialogNav.joinNonEmpty(textIn, truncate(15000, exception.toString()), true, ". ");
            }
        }
        if (text2 == null || text2.isEmpty()) {
            if (context != null) {
                text = context.getString(2131886475).replace("99", "A2");
            } else {
                text = null;
            }
        } else {
            text = text2;
        }
        if (text == null || text.isEmpty()) {
            text = "Unknown error A1";
        }
        if (context != null && !TextUtils.isEmpty(text)) {
            try {
                new Handler(AirApplication.instance.getMainLooper()).post(new FileDeleteTask(10, context, text));
            } catch (Throwable e) {
                String msg = "traceErrorWithToast " + truncate(15000, text);
                Log.e("BsvTrace", msg, e);
            }
        }
        if (tag == null) {
            tag = "BsvTrace";
        }
        String traceText = tag + " ERR Toast: " + truncate(15000, text);
        addToLog(traceText);
    }
}
