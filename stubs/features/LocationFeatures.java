// Stand-in for Play services' location API feature list (not the real library).
package features;

public final class LocationFeatures {
    public static final String[] DEFAULT = {"get_last_location"};
}
