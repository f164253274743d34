// Stand-in for Google Maps' CameraUpdate (not the real SDK): a camera move made by the factory.
package com.google.android.gms.maps;

import app.dynamic.ObjectWrapper;

public final class CameraUpdate {
    public final ObjectWrapper wrapper;

    public CameraUpdate(ObjectWrapper wrapper) {
        this.wrapper = wrapper;
    }
}
