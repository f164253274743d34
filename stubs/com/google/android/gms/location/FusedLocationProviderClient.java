// Stand-in for Play services' fused location client (not the real library): hands everything on
// to the platform LocationManager. Call 2414 is "last location" (the newest last-known fix of all
// providers); updates come from the best enabled provider for the request's priority.
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.Task;

import taskcall.TaskCallBuilder;

public class FusedLocationProviderClient {
    public static final Object LOCATION_API = "LocationServices.API";
    public static final int GET_LAST_LOCATION = 2414;

    public final Context context;
    private final LocationManager manager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    public FusedLocationProviderClient(Activity activity, Context context, Object api, Object options, Object settings) {
        this.context = (context != null ? context : activity).getApplicationContext();
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task runTask(int kind, TaskCallBuilder.TaskCall call) {
        Task task = new Task();
        if (call.methodKey != GET_LAST_LOCATION) {
            task.setException(new UnsupportedOperationException("method " + call.methodKey));
            return task;
        }
        try {
            Location newest = null;
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            task.setResult(newest);
        } catch (SecurityException e) {
            task.setException(e);
        }
        return task;
    }

    private String providerFor(LocationRequest request) {
        if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (request.priority != LocationRequest.PRIORITY_PASSIVE && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        return LocationManager.PASSIVE_PROVIDER;
    }

    public Task requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        Task task = new Task();
        try {
            removeLocationUpdates(callback);
            LocationListener listener = location -> callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            // Updates come from one platform provider picked by priority, with the request's
            // interval and no distance filter, not from the fused provider.
            manager.requestLocationUpdates(providerFor(request), request.interval, 0f, listener, looper);
            synchronized (listeners) {
                listeners.put(callback, listener);
            }
            task.setResult(null);
        } catch (SecurityException | IllegalArgumentException e) {
            task.setException(e);
        }
        return task;
    }

    public Task removeLocationUpdates(LocationCallback callback) {
        Task task = new Task();
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) {
            manager.removeUpdates(listener);
        }
        task.setResult(null);
        return task;
    }
}
