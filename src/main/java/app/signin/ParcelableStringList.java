/*
 * Pairs a name with a list of items as a safe-parcelable value, which is rebuilt from a parcel
 * through its CREATOR.
 */
package app.signin;

import E3.h_2;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import java.util.ArrayList;
import java.util.List;

public final class ParcelableStringList extends AbstractSafeParcelable
{
    public static final Parcelable.Creator<ParcelableStringList> CREATOR = new h_2(26);

    public final List items;

    public final String name;

    public ParcelableStringList(final String name, final ArrayList items)
    {
        this.items = items;
        this.name = name;
    }

    /**
     * The list is written first and the name second, so a reader must take them back in the same
     * order.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int flags)
    {
        final int t = B3.a_2.T(20293, parcel);
        B3.a_2.Q(parcel, 1, this.items);
        B3.a_2.O(parcel, 2, this.name);
        B3.a_2.U(t, parcel);
    }
}
