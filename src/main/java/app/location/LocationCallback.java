package app.location;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

/**
 * Receives location results and location availability changes.
 */
public abstract class LocationCallback {

    /**
     * Called with a new location result.
     *
     * @param locationResult The result containing location information.
     */
    public abstract void onLocationResult(LocationResult locationResult);

    /**
     * Called when the location availability changes; does nothing by default.
     *
     * @param locationAvailability the current location availability.
     */
    public void onLocationAvailability(LocationAvailability locationAvailability) {
    }

}
