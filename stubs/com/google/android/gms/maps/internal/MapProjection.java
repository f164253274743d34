// Stand-in for Google Maps' projection math (not the real SDK): Web Mercator on the view size and
// the camera, 256 density-scaled pixels for the whole world at zoom 0.
package com.google.android.gms.maps.internal;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Unlike the Maps SDK's projection, which also honours the camera's bearing and tilt, this math
 * assumes a north-up, untilted view, so the four visible corners always form a plain rectangle.
 */
public final class MapProjection {
    public final double centerLatitude;
    public final double centerLongitude;
    public final float zoom;
    public final int width;
    public final int height;
    public final float density;

    public MapProjection(LatLng center, float zoom, int width, int height, float density) {
        this.centerLatitude = center.latitude;
        this.centerLongitude = center.longitude;
        this.zoom = zoom;
        this.width = width;
        this.height = height;
        this.density = density <= 0 ? 1 : density;
    }

    public double worldSize() {
        return 256.0d * density * Math.pow(2.0d, zoom);
    }

    public double worldX(double longitude) {
        return (longitude + 180.0d) / 360.0d * worldSize();
    }

    public double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999d, Math.min(0.9999d, sin));
        return (0.5d - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    public Point toScreenLocation(LatLng location) {
        double world = worldSize();
        double dx = worldX(location.longitude) - worldX(centerLongitude);
        // The shorter way round the world, so points across the 180th meridian stay near.
        if (dx > world / 2) {
            dx -= world;
        } else if (dx < -world / 2) {
            dx += world;
        }
        double dy = worldY(location.latitude) - worldY(centerLatitude);
        return new Point((int) Math.round(width / 2.0d + dx), (int) Math.round(height / 2.0d + dy));
    }

    public LatLng fromScreenLocation(double x, double y) {
        double world = worldSize();
        double wx = worldX(centerLongitude) + (x - width / 2.0d);
        double wy = worldY(centerLatitude) + (y - height / 2.0d);
        double longitude = wx / world * 360.0d - 180.0d;
        double n = Math.PI - 2.0d * Math.PI * wy / world;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }

    public VisibleRegion visibleRegion() {
        LatLng nearLeft = fromScreenLocation(0, height);
        LatLng nearRight = fromScreenLocation(width, height);
        LatLng farLeft = fromScreenLocation(0, 0);
        LatLng farRight = fromScreenLocation(width, 0);
        LatLngBounds bounds = new LatLngBounds(new LatLng(nearLeft.latitude, nearLeft.longitude),
                new LatLng(farRight.latitude, farRight.longitude));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }
}
