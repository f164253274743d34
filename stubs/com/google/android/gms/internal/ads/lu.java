// Stand-in for a Google Mobile Ads internal (not the real SDK): error logging.
package com.google.android.gms.internal.ads;

import android.util.Log;

public class lu {
    public static void q(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
