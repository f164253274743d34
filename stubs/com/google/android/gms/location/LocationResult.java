// Stand-in for Play services' LocationResult (not the real library): the locations of one update,
// oldest first.
package com.google.android.gms.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public final class LocationResult {
    private final List<Location> locations;

    public LocationResult(List<Location> locations) {
        this.locations = new ArrayList<>(locations);
    }

    public List<Location> getLocations() {
        return locations;
    }

    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
