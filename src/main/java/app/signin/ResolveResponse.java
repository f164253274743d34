/*
 * Packs a status code, a ConnectionResult and a w_2 value into one safe-parcelable object.
 * SignInCallbacksStub reads it for transaction code 8 and passes it into a posted task.
 */
package app.signin;

import E3.h_2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.w_2;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class ResolveResponse extends AbstractSafeParcelable
{
    public static final Parcelable.Creator<ResolveResponse> CREATOR = new h_2(27);

    public final int statusCode;

    public final ConnectionResult resolution;

    public final w_2 resolutionClient;

    public ResolveResponse(final int statusCode, final ConnectionResult resolution, final w_2 resolutionClient)
    {
        this.statusCode = statusCode;
        this.resolution = resolution;
        this.resolutionClient = resolutionClient;
    }

    /**
     * Writes statusCode as an int, then resolution and resolutionClient as nested parcelables,
     * with flags passed through to both; the reader must follow the same order.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int flags)
    {
        final int t = B3.a_2.T(20293, parcel);
        B3.a_2.V(parcel, 1, 4);
        parcel.writeInt(this.statusCode);
        B3.a_2.N(parcel, 2, this.resolution, flags);
        B3.a_2.N(parcel, 3, this.resolutionClient, flags);
        B3.a_2.U(t, parcel);
    }
}
