// Stand-in for Google Maps' IMarkerDelegate interface (not the real SDK).
package app.parcel;

import android.os.IInterface;

public interface MarkerDelegate extends IInterface {
}
