// Stand-in for Google Maps' BitmapDescriptorFactory (not the real SDK): wraps a bitmap as an icon.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import app.dynamic.ObjectWrapperFactory;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("image must not be null");
        }
        return new BitmapDescriptor(new ObjectWrapperFactory(bitmap));
    }
}
