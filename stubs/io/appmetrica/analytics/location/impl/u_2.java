// Stand-in for an obfuscated AppMetrica location internal (not the real library): asks the
// LocationManager for the last known location of its provider.
package io.appmetrica.analytics.location.impl;

import android.location.LocationManager;

public class u_2 {
    public final String provider;

    public u_2(String provider) {
        this.provider = provider;
    }

    public static Object a(u_2 source, LocationManager manager) {
        try {
            return manager.getLastKnownLocation(source.provider);
        } catch (SecurityException e) {
            return null;
        }
    }
}
