// Stand-in for a RuStore pay library internal class, not the real library: the merged factory
// builds it from its providers; it keeps what it was given.
package com.obvator.paylib.paylibdomain.impl.sbol.interactors;

import android.content.Context;

public final class SbolInteractor {
    public final Context context;

    public SbolInteractor(Context context) {
        this.context = context;
    }
}
