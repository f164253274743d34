// Stand-in for a Google Mobile Ads internal (not the real SDK): one ad session.
package com.google.android.gms.internal.ads;

public class ev {
    public final String id;
    public boolean finished;

    public ev(String id) {
        this.id = id;
    }

    public void a() {
        finished = true;
    }
}
