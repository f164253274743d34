// Stand-in for Google Maps' MarkerOptions (not the real SDK): the marker's settings, read by
// GoogleMap.addMarker.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    public LatLng position;
    public String title;
    public BitmapDescriptor icon;
    public float anchorU = 0.5f;
    public float anchorV = 1.0f;
    public float alpha = 1.0f;
    public float zIndex;
    public boolean visible = true;
}
