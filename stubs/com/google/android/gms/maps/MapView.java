// Stand-in for Google Maps' MapView (not the real SDK): a frame that gets its map view from the
// in-process map service once the lifecycle helper in field b has created the delegate.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.map.bridge.MapViewInitializer;

public class MapView extends FrameLayout {
    public final MapViewInitializer b;

    public MapView(Context context) {
        this(context, null, 0);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        b = new MapViewInitializer(this, context, GoogleMapOptions.createFromAttributes(context, attrs));
        setClickable(true);
    }

    public void onCreate(Bundle savedInstanceState) {
        b.onCreate(savedInstanceState);
    }
}
