// Stand-in for an obfuscated view factory of Yandex ads' Google mediation adapter (not the real
// SDK): builds a plain text view from the holder's text.
package com.yandex.mobile.ads.mediation.google;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public final class d_2 {
    private d_2() {
    }

    public static View b(p1_2 holder, Context context) {
        TextView view = new TextView(context);
        view.setText(holder.description);
        return view;
    }

    public static View c(o1_2 holder, Context context) {
        TextView view = new TextView(context);
        view.setText(holder.text);
        return view;
    }
}
