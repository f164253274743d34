/*
 * Carries an activity result, meaning its request code, result code and Intent, as a
 * safe-parcelable value. Android finds the CREATOR field by name to rebuild instances from a
 * parcel.
 */
package app.signin;

import E3.h_2;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class ActivityResultParcel extends AbstractSafeParcelable
{
    public static final Parcelable.Creator<ActivityResultParcel> CREATOR = new h_2(25);

    public final int requestCode;

    public final int resultCode;

    public final Intent data;

    public ActivityResultParcel(final int requestCode, final int resultCode, final Intent data)
    {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    /**
     * Writes requestCode, resultCode and then data, in that order. The int returned by the opening
     * call is handed to the closing one.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int flags)
    {
        final int T2 = B3.a_2.T(20293, parcel);
        B3.a_2.V(parcel, 1, 4);
        parcel.writeInt(this.requestCode);
        B3.a_2.V(parcel, 2, 4);
        parcel.writeInt(this.resultCode);
        B3.a_2.N(parcel, 3, this.data, flags);
        B3.a_2.U(T2, parcel);
    }
}
