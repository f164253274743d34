// Stand-in for Google Maps' bundle helper (not the real SDK): moves the map's saved state between
// the activity's bundle and the one sent to the map.
package app.delegate;

import android.os.Bundle;

public final class BundleUtils {
    public static final String MAP_STATE_KEY = "com.google.android.gms.maps.stand_in.MapState";

    public static void transferBundle(Bundle from, Bundle to) {
        if (from == null || to == null) {
            return;
        }
        Bundle state = from.getBundle(MAP_STATE_KEY);
        if (state != null) {
            to.putBundle(MAP_STATE_KEY, state);
        }
    }
}
