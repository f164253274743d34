/*
 * Maps a GeoPoint to its station key.
 */
package app.map;

import java.util.function.Function;

public final class StationKeyFunction implements Function {
    @Override
    public final Object apply(Object obj) {
        return ((GeoPoint) obj).key;
    }
}
