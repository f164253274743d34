// Stand-in for Play services' LocationAvailability (not the real library): whether locations can
// currently be delivered. app.location.LocationCallback receives it; no member of it is called.
package com.google.android.gms.location;

public final class LocationAvailability {
    /**
     * A public field here, whereas the real class exposes whether locations are available through
     * isLocationAvailable().
     */
    public final boolean locationAvailable;

    public LocationAvailability(boolean locationAvailable) {
        this.locationAvailable = locationAvailable;
    }
}
