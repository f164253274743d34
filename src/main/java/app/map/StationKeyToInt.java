package app.map;

import com.galrarel.airquality.AirApplication;

import java.util.function.ToIntFunction;

public final class StationKeyToInt implements ToIntFunction {
    public final AirApplication app;
    public StationKeyToInt(AirApplication refreshStationSync) {
        this.app = refreshStationSync;
    }

    /**
     * Refreshes through AirApplication.instance with the stored app as first argument; 1 on
     * success and 0 otherwise, so a sum counts successes.
     */
    @Override
    public final int applyAsInt(Object obj) {
        AirApplication a = app;
        String station = (String) obj;
        boolean val = AirApplication.instance.refreshStationSync(a, station, false, true);
        return val ? 1 : 0;
    }
}
