// Stand-in for the event transport's Logging helper (not the real library): formatted warnings.
package helpers;

import android.util.Log;

public final class SearchHelper {
    public static void logWarning(String tag, String format, Object arg) {
        Log.w("TRuntime." + tag, String.format(format, arg));
    }
}
