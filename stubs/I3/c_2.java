// Stand-in for Google Play services' parcel helpers (not the real library). They are the maps
// stand-in's ParcelUtils under short names: a reads an optional parcelable (a leading 0 means
// null), b fails when a call left data unread.
package I3;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelUtils;

public final class c_2 {
    private c_2() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T a(Parcel data, Parcelable.Creator<T> creator) {
        return (T) ParcelUtils.readParcelable(data, creator);
    }

    public static void b(Parcel data) {
        ParcelUtils.enforceNoDataAvail(data);
    }
}
