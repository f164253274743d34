// Stand-in for Google Maps' Marker (not the real SDK): handle of one marker; its calls go to the
// marker delegate by transaction code.
package com.google.android.gms.maps.model;

import app.parcel.MarkerDelegateProxy;

public final class Marker {
    public final MarkerDelegateProxy delegate;

    public Marker(MarkerDelegateProxy delegate) {
        this.delegate = delegate;
    }
}
