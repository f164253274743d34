/*
 * Converts a station key into 1 when a synchronous refresh of that station through AirApplication
 * succeeds, and into 0 otherwise.
 */
package app.map;

import com.galrarel.airquality.AirApplication;

import java.util.function.ToIntFunction;

public final class StationKeyToInt implements ToIntFunction {
    public final AirApplication app;
    public StationKeyToInt(AirApplication app) {
        this.app = app;
    }

    @Override
    public final int applyAsInt(Object obj) {
        String station = (String) obj;
        // The call is made on the shared application instance, with the stored app passed in as
        // the first argument.
        return AirApplication.instance.refreshStationSync(app, station, false, true) ? 1 : 0;
    }
}
