/*
 * Forwards a builder, a list and a separator character to Np.l and returns its result.
 */
package com.obvator.paylib.paylibdomain.impl.deeplink;

import com.google.android.gms.internal.ads.Np;

import java.util.List;

public final class DeeplinkStrings {
    public static String join(StringBuilder sb, List list, char c) {
        return Np.l(sb, list, c);
    }
}
