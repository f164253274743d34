// Stand-in for a map-item interface of the Google Maps utilities (not the real library): marks a
// point that can be shown on the map; the app calls nothing through it.
package common;

public interface MapItem {
}
