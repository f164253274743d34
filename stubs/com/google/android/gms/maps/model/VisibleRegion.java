// Stand-in for Google Maps' VisibleRegion (not the real SDK): the four screen corners as map
// points and the box around them.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class VisibleRegion implements Parcelable {
    public final LatLng nearLeft;
    public final LatLng nearRight;
    public final LatLng farLeft;
    public final LatLng farRight;
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLng farRight, LatLngBounds latLngBounds) {
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
        this.farLeft = farLeft;
        this.farRight = farRight;
        this.latLngBounds = latLngBounds;
    }

    public static final Creator<VisibleRegion> CREATOR = new Creator<VisibleRegion>() {
        @Override
        public VisibleRegion createFromParcel(Parcel in) {
            LatLng nl = LatLng.CREATOR.createFromParcel(in);
            LatLng nr = LatLng.CREATOR.createFromParcel(in);
            LatLng fl = LatLng.CREATOR.createFromParcel(in);
            LatLng fr = LatLng.CREATOR.createFromParcel(in);
            return new VisibleRegion(nl, nr, fl, fr, LatLngBounds.CREATOR.createFromParcel(in));
        }

        @Override
        public VisibleRegion[] newArray(int size) {
            return new VisibleRegion[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the four corners and the box as bare doubles, without the SafeParcelable header and
     * field ids of the library's VisibleRegion.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        nearLeft.writeToParcel(dest, flags);
        nearRight.writeToParcel(dest, flags);
        farLeft.writeToParcel(dest, flags);
        farRight.writeToParcel(dest, flags);
        latLngBounds.writeToParcel(dest, flags);
    }
}
