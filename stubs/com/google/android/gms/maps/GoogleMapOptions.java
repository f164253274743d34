// Stand-in for Google Maps' GoogleMapOptions (not the real SDK): initial map type and camera.
package com.google.android.gms.maps;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMapOptions {
    public int mapType = 1;
    public CameraPosition camera;

    /**
     * The context and attrs are ignored, so every map starts with the defaults below; the real
     * method reads the map attributes from the XML.
     */
    public static GoogleMapOptions createFromAttributes(Context context, AttributeSet attrs) {
        return new GoogleMapOptions();
    }
}
