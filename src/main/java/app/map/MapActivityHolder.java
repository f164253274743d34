/*
 * Holds one map activity reference in a final field; nothing else is stored.
 */
package app.map;

import com.galrarel.bsvairqualitylib.AirQualityActivityMap;

public final class MapActivityHolder {
    public final AirQualityActivityMap activity;

    public MapActivityHolder(AirQualityActivityMap activity) {
        this.activity = activity;
    }
}
