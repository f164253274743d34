package app.dialog;

/**
 * Lifecycle observer that only writes a trace log entry when its owner starts and when it stops,
 * and keeps no state.
 */
public final class AppLifecycleObserver implements androidx.lifecycle.DefaultLifecycleObserver {

    @Override
    public void onStart(androidx.lifecycle.LifecycleOwner source) {
        AppLog.trace("BsvApplication", "BsvApplicationLifecycleObserver onStart");
    }

    @Override
    public void onStop(androidx.lifecycle.LifecycleOwner source) {
        AppLog.trace("BsvApplication", "BsvApplicationLifecycleObserver onStop");
    }
}
