/*
 * Process-wide one-time setup. The first call with a non-null context stores that context's
 * application context in a static field and sets the initialized flag. Synchronization keeps
 * concurrent first calls from both running.
 */
package sdkinit;

import android.content.Context;

import app.dialog.AppLog;

/**
 * Keeps the application context for the store SDKs; runs once per process.
 */
public final class SdkInitializer {
    public static Context applicationContext = null;
    public static boolean initialized = false;

    private SdkInitializer() {
    }

    public static synchronized void initialize(Context context) {
        // A null context returns without setting the flag, so a later call with a real context
        // still initializes.
        if (initialized || context == null) {
            return;
        }
        initialized = true;
        Context app = context.getApplicationContext();
        // When getApplicationContext returns null, the given context itself is kept instead.
        applicationContext = app != null ? app : context;
        AppLog.trace("SdkInitializer", "initialize");
    }
}
