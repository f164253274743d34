// Stand-in for a Google Mobile Ads internal (not the real SDK): the ad sessions by id.
package com.google.android.gms.internal.ads;

import java.util.HashMap;

public class wd {
    public final HashMap<Object, Object> e = new HashMap<>();

    public static void j(wd service, String sessionId) {
        service.e.put(sessionId, new ev(sessionId));
    }
}
