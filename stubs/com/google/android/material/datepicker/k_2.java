// Stand-in for Material's calendar view selector (not the real library): p is the shown selector
// (1 day grid, 2 year list), s sets it.
package com.google.android.material.datepicker;

public final class k_2 {
    public int p = 1;

    public void s(int selector) {
        this.p = selector;
    }
}
