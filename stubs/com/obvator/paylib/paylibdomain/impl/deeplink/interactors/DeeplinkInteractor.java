// Stand-in for a RuStore pay library internal class, not the real library: the merged factory
// builds it from its providers; it keeps what it was given.
package com.obvator.paylib.paylibdomain.impl.deeplink.interactors;

import android.content.Context;

public final class DeeplinkInteractor {
    public final Context context;

    public DeeplinkInteractor(Context context) {
        this.context = context;
    }
}
