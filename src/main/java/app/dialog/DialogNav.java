/*
 * Static helpers for parsing, formatting, building URLs and launching intents (store page,
 * browser, share sheet, report email), grouped in an abstract class that implements BsvCallbacks.
 * Several values are worked out on first use and then kept in public static fields shared by the
 * whole process: language code and index, time zone offset, version name, package name and the ISO
 * date parser. Most helpers catch Throwable, log it through AppLog and return null, NaN, a default
 * or false instead of throwing, so callers must check those results.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.galrarel.airquality.AirApplication;
import com.galrarel.airquality.R;
import com.galrarel.core.BsvWebActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class DialogNav implements BsvCallbacks {


    /**
     * Null or empty input comes back unchanged. If decoding fails, for example on a malformed
     * percent escape, the failure is logged and the original string is returned.
     */
    public static String urlDecode(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return URLDecoder.decode(str, "UTF-8");
            } catch (Throwable e) {
                AppLog.traceError("BsvBase", "URLDecode " + str, e);
            }
        }
        return str;
    }

    /**
     * The outer try catches a failed resource lookup such as an unknown id, and the inner try
     * catches a failure to build or show the Toast. A resource that resolves to an empty string
     * shows nothing.
     */
    public static void showToast(Activity context, int stringId) {
        try {
            final String text = context.getString(stringId);
            if (!TextUtils.isEmpty(text)) {
                try {
                    AppLog.trace("BsvBase", "toast " + text);
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                } catch (Throwable e) {
                    AppLog.traceError("BsvBase", "toast", e);
                }
            }
        } catch (Throwable e) {
            AppLog.traceError("BsvBase", "toast id=" + stringId, e);
        }
    }

    /**
     * Stacks bmp1 above bmp2 with a 1-pixel transparent gap and centres each one horizontally. For
     * example, 100x50 and 60x30 give a 100x81 bitmap, with bmp2 drawn at x=20, y=51. A null input
     * returns the other bitmap, and an allocation or drawing failure returns null.
     */
    public static Bitmap mergeBitmaps(Bitmap bmp1, Bitmap bmp2) {
        if (bmp1 == null) return bmp2;
        if (bmp2 == null) return bmp1;
        try {
            int width = Math.max(bmp1.getWidth(), bmp2.getWidth());
            Bitmap merged = Bitmap.createBitmap(width, bmp1.getHeight() + bmp2.getHeight() + 1, Bitmap.Config.ARGB_8888);
            merged.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(merged);
            Paint paint = new Paint();
            paint.setColor(0xff000000);
            canvas.drawBitmap(bmp1, (width - bmp1.getWidth()) / 2, 0, paint);
            canvas.drawBitmap(bmp2, (width - bmp2.getWidth()) / 2, bmp1.getHeight() + 1, paint);
            // Detaches the canvas from the merged bitmap before it is handed back.
            canvas.setBitmap(null);
            return merged;
        } catch (Throwable e) {
            AppLog.traceError("BsvBase", "mergeBitmaps", e);
        }
        return null;
    }

    /**
     * Tries the market: scheme first and falls back to the https store page if that start throws,
     * for example when no app handles market: links. Returns true only when one of the two
     * startActivity calls succeeds.
     */
    public static boolean runPlayMarket(Context context) {
        boolean rez = false;
        final String appName = getAppPackageName(context);
        if ((context != null) && (!TextUtils.isEmpty(appName))) {
            try {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(buildMarketUrl(appName, true))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Throwable e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(buildMarketUrl(appName, false))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                rez = true;
            } catch (Throwable e) {
                AppLog.traceErrorWithToast(context, "BsvBase", "runPlayMarket", e);
            }
        }
        return rez;
    }

    public static void openUrl(Context context, String url) {
        if (!TextUtils.isEmpty(url) && (context != null)) {
            try {
                // NEW_TASK is needed because the context may not be an Activity; the chooser gets it too.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // On a television the URL opens inside the app's BsvWebActivity, passed as the
                // WebURL extra. Elsewhere a chooser lets the user pick a browser.
                if (BsvStorage.getInstance(null).isTelevision()) {
                    if (TextUtils.isEmpty(url)) {
                        AppLog.traceError("BsvWebActivity", "startForDisplayStation wrong params", null);
                        return;
                    }
                    BsvActivity.startActivityWithExtras(context, BsvWebActivity.class, null, "WebURL", url, null, 0);
                } else {
                    context.startActivity(Intent.createChooser(intent, "Web browser").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } catch (Throwable e) {
                AppLog.traceErrorWithToast(context, "BsvBase", null, e);
            }
        }
    }

    /**
     * A non-empty privacyPolicyUrl overrides the built URL. Otherwise the package name and
     * language code go into the query, such as app=<package>&la=en.
     */
    public static String getPrivacyPolicyUrl(Context context) {
        if (!TextUtils.isEmpty(privacyPolicyUrl)) {
            return privacyPolicyUrl;
        } else {
            final String file = "VendorPrivacyPolicy.aspx";
            return "https://vendor.example/" + file + "?app=" + getAppPackageName(context) + "&la=" + getLanguageCode();
        }
    }

    /**
     * Built the same way as the privacy policy URL, but there is no override field.
     */
    public static String getTermsOfUseUrl(Context context) {
        if (TextUtils.isEmpty(null)) {
            return "https://vendor.example/VendorTermsOfUse.aspx?app=" + getAppPackageName(context) + "&la=" + getLanguageCode();
        } else {
            return null;
        }
    }

    /**
     * Worked out once per process as the default zone's offset from UTC, in milliseconds, at the
     * time of the first call. Later daylight-saving or zone changes are not seen. If no default
     * zone is available, the value stays Integer.MIN_VALUE and the lookup is tried again on the
     * next call.
     */
    public static int getTimeZoneOffset() {
        if (timeZoneOffset == Integer.MIN_VALUE) {
            final TimeZone tz = TimeZone.getDefault();
            if (tz  != null) {
                timeZoneOffset = tz.getOffset(System.currentTimeMillis());
            }
        }

        return timeZoneOffset;
    }

    /**
     * Null and "" count as equal. Non-empty strings are compared exactly and case-sensitively.
     */
    public static boolean equalsOrBothEmpty(String str1, String str2) {
        if (TextUtils.isEmpty(str1)) {
            return TextUtils.isEmpty(str2);
        } else {
            if (TextUtils.isEmpty(str2)) {
                return false;
            } else {
                return (str1.compareTo(str2) == 0);
            }
        }
    }

    /**
     * For each i, finds the first case-insensitive match of links[i] in the current text and puts
     * clickableSpans[i] over it; a link with no match is skipped. The two arrays are parallel, so
     * a shorter clickableSpans throws, and that exception is caught and logged.
     */
    public static void makeLinks(TextView textView, String[] links, ClickableSpan[] clickableSpans) {
        if (textView != null) {
            try {
                SpannableString spannableString = new SpannableString(textView.getText());
                for (int i = 0; i < links.length; i++) {
                    ClickableSpan clickableSpan = clickableSpans[i];
                    String link = links[i];
                    int startIndexOfLink = textView.getText().toString().toLowerCase().indexOf(link.toLowerCase());
                    if (startIndexOfLink >= 0) {
                        spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                //make textview clickable
                textView.setHighlightColor(Color.TRANSPARENT);
                // LinkMovementMethod lets the spans receive taps, and the transparent highlight
                // set just before it stops a coloured box from showing when a link is pressed.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setText(spannableString, TextView.BufferType.SPANNABLE);
            } catch (Throwable e) {
                AppLog.traceErrorWithToast(textView.getContext(), "ActivityBase", "makeLinks", e);
            }
        }
    }

    public static void openForum(Context context) {
        final BsvStorage storage = BsvStorage.getInstance(context);
        // A Forum value saved in storage wins. Otherwise the default page depends on isRussian.
        String link = storage.getString("Forum", (isRussian()) ? "https://vk.com/exampleapp" : "https://www.facebook.com/exampleapp");
        openUrl(context, link);
    }

    /**
     * Caches the default locale's language, falling back to "en". In the same pass it sets
     * languageIndex to that code's position in languageCodes. The search starts at 1, so the empty
     * entry 0 never matches and an unlisted language gets 0; for example, "ru" gives 3 and "sv"
     * gives 0.
     */
    public static String getLanguageCode() {
        if (TextUtils.isEmpty(languageCode)) {
            final Locale locale = Locale.getDefault();
            languageCode = (locale == null)
                    ? "en"
                    : locale.getLanguage();
            if (TextUtils.isEmpty(languageCode)) {
                languageCode = "en";
            }


            String code = (languageCode == null)
                    ? "en"
                    : languageCode;
            if (code.length() < 1) {
                code = "en";
            }
            // index into languageCodes, 0 when the language is not listed
            int codeIdx = 0;
            for (int i = 1; i < languageCodes.length ; i++) {
                if (code.compareTo(languageCodes[i]) == 0) {
                    codeIdx = i;
                    break;
                }
            }
            languageIndex = codeIdx;
        }
        return languageCode;
    }

    public static String addLoadingDots(String text) {
        if (text == null) {
            return null;
        }
        // The current second modulo 3 picks one, two or three dots. For example, second 7 gives 7
        // % 3 = 1, so two dots. Calling this on each refresh makes the dots cycle.
        final long k = (System.currentTimeMillis() / 1000L) % 3L;
        return (k == 0L)
                ? (text + ".")
                : ((k == 1L)
                ? (text + "..")
                : (text + "..."));
    }

    /**
     * Only a successful lookup is cached. "?" when there is no context and "?..." when the lookup
     * fails are returned without being stored, so later calls try again.
     */
    public static String getAppVersionName(Context context) {
        if (!TextUtils.isEmpty(versionName)) {
            return versionName;
        }
        if (context != null) {
            try {
                final PackageManager manager = context.getPackageManager();
                final PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                versionName = info.versionName;
            } catch (Throwable e) {
                AppLog.traceError("BsvBase", "getVersionName", e);
                return "?...";
            }
        } else {
            return "?";
        }
        return versionName;
    }

    public static String getAppPackageName(Context context) {
        if (!TextUtils.isEmpty(packageName)) {
            return packageName;
        }
        // contextOrDefault lets a null argument still resolve through the application context.
        final Context c = AirApplication.contextOrDefault(context);
        if (c != null) {
            try {
                final PackageManager manager = c.getPackageManager();
                final PackageInfo info = manager.getPackageInfo(c.getPackageName(), 0);
                packageName = info.packageName;
            } catch (Throwable e) {
                AppLog.traceError("BsvBase", "getPackageName", e);
                return "?...";
            }
        } else {
            return "?";
        }
        return packageName;
    }

    public static String getWebMarketUrl(Context context) {
        return buildMarketUrl(getAppPackageName(context), false);
    }

    /**
     * appSpecific true gives a market: link that the store app handles. False gives the https page
     * that any browser can open. An empty package name gives null.
     */
    public static String buildMarketUrl(String packageName, boolean appSpecific) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        return appSpecific
                ? ("market://details?id=" + packageName)
                : ("https://play.google.com/store/apps/details?id=" + packageName);
    }

    /**
     * Matches ISO-8601 period codes after upper-casing them, so "p1m" works too. The day codes
     * reuse path_1day and swap its "99" for the count; for example, "P3D" gives that label with 3.
     * Unknown codes, an empty code or a missing context give null.
     */
    public static String getPeriodName(Context context, String per) {
        context = AirApplication.contextOrDefault(context);
        if ((!TextUtils.isEmpty(per)) && (context != null)) {
            per = per.toUpperCase();
            if (per.compareTo("P1M") == 0) return context.getString(R.string.path_1month);
            if (per.compareTo("P3M") == 0) return context.getString(R.string.path_3month);
            if (per.compareTo("P1W") == 0) return context.getString(R.string.path_1week);
            if (per.compareTo("P1Y") == 0) return context.getString(R.string.path_1year);
            if (per.compareTo("P1D") == 0)
                return context.getString(R.string.path_1day).replace("99", "1");
            if (per.compareTo("P3D") == 0)
                return context.getString(R.string.path_1day).replace("99", "3");
        }
        return null;
    }

    /**
     * The separator goes only between entries, never at the start. For example, "a" into an empty
     * builder gives "a", and then "b" with ", " gives "a, b".
     */
    public static void appendIfNotEmpty(StringBuilder rez, String text, String separ) {
        if (TextUtils.isEmpty(text)) return;
        if ((rez.length() > 0) && (separ != null)) rez.append(separ);
        rez.append(text);
    }

    /**
     * For example, ("a", "b", true, "-") gives "a-b." and ("", "b", true, "-") gives "b.". When
     * both are empty, str2 itself is returned, which may be null or "", and no dot is added.
     */
    public static String joinNonEmpty(String str1, String str2, boolean dot, String delim) {
        String rez;
        if (TextUtils.isEmpty(str1)) {
            rez = str2;
        } else {
            if (TextUtils.isEmpty(str2)) {
                rez = str1;
            } else {
                if (!TextUtils.isEmpty(delim)) str1 += delim;
                rez = str1 + str2;
            }
        }
        if (dot && !TextUtils.isEmpty(rez)) rez += ".";

        return rez;
    }

    /**
     * With an image, the PNG is written to my_images/ in the external cache and shared as a
     * content URI with read permission granted. Without one, only text is shared. The same
     * filename is overwritten on each share.
     */
    public static boolean shareBitmap(Context context, Bitmap image, String filename, @Nullable String subject, String title) {
        try {
            if (TextUtils.isEmpty(filename)) filename = "temp.png";

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (image != null) {
                File file = new File(context.getExternalCacheDir(), "my_images/");
                file.mkdirs();
                final File img = new File(file, filename);
                final FileOutputStream stream = new FileOutputStream(img);
                image.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
                stream.close();
                // getUriForFile throws if no FileProvider with the authority
                // <package>.fileprovider covers this file. That exception is caught below and the
                // method returns false.
                Uri uri = FileProvider.getUriForFile(context, AirApplication.contextOrDefault(context).getApplicationContext().getPackageName() + ".fileprovider", img);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/png");
            } else {
                shareIntent.setType("text/plain");
            }

            // subject travels as the body text (EXTRA_TEXT), while title fills both EXTRA_TITLE
            // and EXTRA_SUBJECT.
            shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
            if (!TextUtils.isEmpty(title)) {
                shareIntent.putExtra(Intent.EXTRA_TITLE, title);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            }
            context.startActivity(Intent.createChooser(shareIntent, "Share with"));
            return true;
        } catch (Throwable e) {
            AppLog.traceError("BsvBase", "shareBitmap", e);
        }
        return false;
    }

    /**
     * The callback is told first and then the outcome is logged: message on success, error on
     * failure. Returning result lets callers write return setResult(...).
     */
    public static boolean setResult(boolean result, String message, String error, @Nullable String tag, @Nullable ShareCallback callbak) {
        if (TextUtils.isEmpty(tag)) tag = "setResult";
        if (callbak != null) callbak.onShareResult(message, error, result);
        if (result) {
            AppLog.trace(tag, message);
        } else {
            AppLog.traceError(tag, error, null);
        }
        return result;
    }

    /**
     * Reports a failure that carries only an error text.
     */
    public static void reportError(String error, @Nullable String tag, @Nullable ShareCallback callbak) {
        setResult(false, null, error, tag, callbak);
    }


    /**
     * With a current BsvActivity and showSaveDialog set, a dialog is shown first. Otherwise an
     * empty attachmentText sends the report email directly, and any other text goes through saveAsync
     * into report.txt in the cache directory.
     */
    public static void sendMailWithTextInAttachment(Context context, String email, String attachmentText, String subject, String body, boolean showSaveDialog) {
        final String reportName = "report.txt";
        try {
            if ((BsvActivity.current != null) && (showSaveDialog)) {
                ChoiceDialog.show2(BsvActivity.current, new String[]{AirApplication.loadString(R.string.saveFile2)}, new EmailShareTask(context, email, attachmentText, subject, body));
            } else {
                if (TextUtils.isEmpty(attachmentText)) {
                    AppLog.sendReportEmail(context, email, subject, body);
                } else {
                    final String name = (TextUtils.isEmpty(reportName)) ? "temp.txt" : reportName;
                    final String path = context.getCacheDir().getPath();
                    final File temp = new File(path, name);
                    // The URI is made before saveAsync writes the file, and it goes to the
                    // EmailShareTask that will attach it.
                    final Uri uri = FileProvider.getUriForFile(context, AirApplication.contextOrDefault(context).getApplicationContext().getPackageName() + ".fileprovider", temp);
                    // The Handler is bound to the main looper, so anything saveAsync posts through
                    // it runs on the UI thread.
                    final Handler handler = new Handler(AirApplication.instance.getMainLooper());
                    AppUtils.saveAsync(context, handler, path, name, attachmentText, new EmailShareTask(email, subject, body, uri, context));
                }
            }
        } catch (Throwable e) {
            AppLog.traceError("BsvBase", "sendMailWithTextInAttachment", e);
        }
    }

    /**
     * Scales f by the horizontal dpi over 160, using densityDpi when xdpi is unset. For example,
     * f=10 with xdpi=320 gives 3200/160 = 20. With no usable metrics, f is only truncated, so 10.9
     * gives 10.
     */
    public static int toPixelsX(float f, @Nullable DisplayMetrics metrics) {
        if (metrics == null) {
            return (int) f;
        }
        if ((metrics.xdpi <= 0f) && (metrics.densityDpi <= 0)) {
            return (int) f;
        }

        final float rez = (metrics.xdpi <= 0f)
                ? ((float) metrics.densityDpi * f)
                : (metrics.xdpi * f);
        return (int) (rez / 160f);
    }

    /**
     * Same as toPixelsX but uses ydpi, for vertical sizes.
     */
    public static int toPixelsY(float f, @Nullable DisplayMetrics metrics) {
        if (metrics == null) {
            return (int) f;
        }
        if ((metrics.ydpi <= 0f) && (metrics.densityDpi <= 0)) {
            return (int) f;
        }

        final float rez = (metrics.ydpi <= 0f)
                ? ((float) metrics.densityDpi * f)
                : (metrics.ydpi * f);
        return (int) (rez / 160f);
    }

    /**
     * Any parse failure gives NaN. Since NaN never equals itself, callers must test it with
     * Double.isNaN.
     */
    public static double parseDoubleOrNaN(String valueString) {
        if (TextUtils.isEmpty(valueString)) return Double.NaN;
        try {
            return Double.parseDouble(valueString);
        } catch (Throwable e) {
        }
        return Double.NaN;
    }

    /**
     * For example, "12" gives 12, while "1.5", "abc" or a number outside the int range gives
     * iDefOnEr.
     */
    public static int parseIntOr(String str, int iDefOnEr) {
        if (TextUtils.isEmpty(str)) return iDefOnEr;
        try {
            return Integer.parseInt(str);
        } catch (Throwable e) {
        }
        return iDefOnEr;
    }

    /**
     * True on a large screen: smallest width of 600 dp or more (AirApplication: tablet summary
     * line and server choice).
     */
    public static boolean isTablet() {
        Context context = AirApplication.contextOrDefault(null);
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isRussian() {
        // 3 is the position of "ru" in languageCodes.
        return getLanguageIndex() == 3;
    }

    public static int getLanguageIndex() {
        // Fills the cache on first use through getLanguageCode.
        if (languageIndex == -1) getLanguageCode();
        return languageIndex;
    }

    public static boolean isRussianPositiveOffset() {
        // The MIN_VALUE check covers the case where no default time zone was found. A positive
        // offset means the zone is east of UTC.
        return isRussian() && (getTimeZoneOffset() != Integer.MIN_VALUE) && (getTimeZoneOffset() > 0);
    }

    public static void addIfNotEmpty(String url, ArrayList list) {
        if (TextUtils.isEmpty(url)) return;
        list.add(url);
    }

    /**
     * Returns a namespace-aware pull parser reading the string. An empty string or a failure while
     * building the parser gives null, so callers must check for it.
     */
    public static XmlPullParser createXmlParser(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        XmlPullParser xmlReader = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            xmlReader = factory.newPullParser();
            xmlReader.setInput(new StringReader(xml));
        } catch (Throwable e) {
            AppLog.traceError("BsvRequestXML", "Response create XmlPullParser", null);
            xmlReader = null;
        }
        return xmlReader;
    }

    /**
     * Synchronized so concurrent first calls agree on the dateTimeParser assignment. Empty source or
     * any failure gives null.
     */
    public static synchronized DateTime parseDateTime(String source) {
        if (dateTimeParser == null) {
            // withOffsetParsed keeps the offset written in the text, such as +03:00, instead of
            // converting the time to the default zone.
            dateTimeParser = ISODateTimeFormat.dateTimeParser().withOffsetParsed();
        }
        final DateTimeFormatter config = dateTimeParser;
        if (TextUtils.isEmpty(source)) return null;
        try {
            if (config != null) {
                return DateTime.parse(source, config);
            } else {
                DateTimeFormatter defaultConfig = ISODateTimeFormat.dateTimeParser();
                if (!defaultConfig.isOffsetParsed()) {
                    defaultConfig = defaultConfig.withOffsetParsed();
                }
                return DateTime.parse(source, defaultConfig);
            }
        } catch (Throwable e) {
        }
        return null;
    }

    public static int versionCode = 0;
    public static String languageCode = null;
    public static String versionName = null;
    public static String packageName = null;
    /**
     * The order sets the numbers getLanguageIndex returns, and isRussian depends on "ru" being at
     * 3. Entry 0 stands for any language not in the list.
     */
    public static final String[] languageCodes = {"", "en", "de", "ru", "ko", "ja", "zh", "cs", "uk", "el", "es", "fr", "it", "nl", "pt", "ro", "hu", "pl", "sk", "tr", "lt", "fa", "bg", "hi", "hr"};
    /**
     * -1 means the index has not been worked out yet.
     */
    public static int languageIndex = -1;
    /**
     * In milliseconds. Integer.MIN_VALUE means not worked out yet.
     */
    public static int timeZoneOffset = Integer.MIN_VALUE;
    public static Locale locale = null;
    public static SimpleDateFormat dateFormat = null;

    /**
     * When non-empty, getPrivacyPolicyUrl returns this instead of building a URL.
     */
    public static String privacyPolicyUrl = null;
    /**
     * Created on the first parseDateTime call and reused after that.
     */
    public static DateTimeFormatter dateTimeParser;
}
