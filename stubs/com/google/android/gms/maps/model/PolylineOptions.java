// Stand-in for Google Maps' PolylineOptions (not the real SDK): points, width, color and stroke
// pattern, read by GoogleMap.addPolyline.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    public final List<LatLng> points = new ArrayList<>();
    public float width = 10.0f;
    public int color = 0xff000000;
    public List<PatternItem> pattern;
    public boolean visible = true;
}
