// Stand-in for Google Maps' MapsInitializer (not the real SDK): sets up the camera update factory
// once per process.
package com.google.android.gms.maps;

import android.content.Context;

import app.binder.RemoteTransport;

import com.google.android.gms.maps.internal.CameraUpdateFactoryService;

public final class MapsInitializer {
    public static synchronized int initialize(Context context) {
        if (CameraUpdateFactory.delegate == null) {
            CameraUpdateFactory.delegate = new RemoteTransport(new CameraUpdateFactoryService(), CameraUpdateFactoryService.DESCRIPTOR, 3);
        }
        // Always reports 0 (success), whereas the real method can return an error code when Play
        // services are missing or unusable.
        return 0;
    }
}
