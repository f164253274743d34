// Stand-in for Google Maps' BitmapDescriptor (not the real SDK): an icon bitmap wrapped for the
// map's binder calls.
package com.google.android.gms.maps.model;

import app.dynamic.ObjectWrapper;

public final class BitmapDescriptor {
    public final ObjectWrapper wrapper;

    public BitmapDescriptor(ObjectWrapper wrapper) {
        this.wrapper = wrapper;
    }
}
