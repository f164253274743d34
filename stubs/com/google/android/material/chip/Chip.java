// Stand-in for Material's Chip (not the real library): only the members this code reads, the
// binding to the chip's selection group (k) and the app's own checked-change listener (j). The
// button's own listener is the merged CheckListener, which updates the group and then calls j.
package com.google.android.material.chip;

import android.content.Context;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.binding.ChipBinding;
import app.dialog.CheckListener;

public class Chip extends AppCompatCheckBox {
    public ChipBinding k;
    public CompoundButton.OnCheckedChangeListener j;

    public Chip(Context context) {
        super(context);
        super.setOnCheckedChangeListener(new CheckListener(2, this));
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        j = listener;
    }
}
