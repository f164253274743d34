// Stand-in for DivKit's SwitchView (not the real library): only b, which passes a switch's new
// state to its callback.
package com.yandex.div.internal.widget;

import android.content.Context;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import app.widgets.SwitchCallback;

public class SwitchView extends SwitchCompat {
    public SwitchView(Context context) {
        super(context);
    }

    public static void b(SwitchCallback callback, CompoundButton button, boolean isChecked) {
        callback.onCheckedChanged(isChecked);
    }
}
