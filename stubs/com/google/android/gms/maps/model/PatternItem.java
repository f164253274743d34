// Stand-in for Google Maps' stroke pattern item (not the real SDK): type 0 dash, 1 gap, with its
// length in pixels.
package com.google.android.gms.maps.model;

public final class PatternItem {
    public final float length;
    public final int type;

    public PatternItem(float length, int type) {
        this.length = length;
        this.type = type;
    }
}
