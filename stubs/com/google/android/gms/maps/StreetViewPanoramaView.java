// Stand-in for Google Maps' StreetViewPanoramaView (not the real SDK): a frame whose lifecycle
// helper in field b would create the panorama delegate. The in-process map service has no street
// view, so no delegate is ever created and the frame stays empty.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.map.bridge.StreetViewInitializer;

public class StreetViewPanoramaView extends FrameLayout {
    public final StreetViewInitializer b;

    public StreetViewPanoramaView(Context context) {
        this(context, null);
    }

    public StreetViewPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        b = new StreetViewInitializer(this, context);
    }

    public void onCreate(Bundle savedInstanceState) {
        b.onCreate(savedInstanceState);
    }
}
