// Stand-in for a tracing helper of merged library code (not the real library): whether platform
// tracing is on, and a section label cut to the platform's 127-character limit.
package app.support;

import android.os.Build;
import android.os.Trace;

public final class TraceHelper {
    private TraceHelper() {
    }

    public static boolean isTracing() {
        return Build.VERSION.SDK_INT >= 29 && Trace.isEnabled();
    }

    public static String sectionLabel(String label) {
        String text = label == null ? "" : label;
        return text.length() <= 127 ? text : text.substring(0, 127);
    }
}
