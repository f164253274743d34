// Stand-in for Google Play services' AbstractSafeParcelable (not the real library): the base of
// the parcelables written field by field with B3.a_2.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

public abstract class AbstractSafeParcelable implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}
