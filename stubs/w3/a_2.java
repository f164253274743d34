// Stand-in for Google Play services' AbstractSafeParcelable (not the real library): the base of
// the parcelables written field by field with B3.a_2.
package w3;

import android.os.Parcelable;

public abstract class a_2 implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}
