/*
 * Client-side proxy for ILocationService that hands the binder, action and transport code
 * unchanged to RemoteTransport.
 */
package app.location;

import android.os.IBinder;

import app.binder.RemoteTransport;

/**
 * Binder proxy for ILocationService.
 */
public final class LocationServiceBinderProxy extends RemoteTransport implements ILocationService {

    public LocationServiceBinderProxy(IBinder conn, String action, int transport) {
        super(conn, action, transport);
    }

}
