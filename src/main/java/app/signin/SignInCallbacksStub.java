/*
 * Turns incoming binder transactions into typed values. Each supported code reads its arguments
 * from the parcel in a fixed order and then runs ParcelUtils.enforceNoDataAvail on what remains.
 * Code 8 goes on to hand its ResolveResponse to a task posted on the subclass. Handled codes write
 * a no-exception reply and return true, and any other code returns false without touching the
 * reply.
 */
package app.signin;

import android.os.Parcel;

import app.binder.SafeParcelStub;
import app.parcel.ParcelUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

import v3.v_2;
import v3.w_2;

public abstract class SignInCallbacksStub extends SafeParcelStub
{
    public SignInCallbacksStub(String descriptor, int objectId)
    {
        super(descriptor, objectId);
    }

    @Override
    public final boolean dispatchTransaction(final int code, final Parcel data, final Parcel reply)
    {
        switch (code)
        {
            case 3:
            {
                final ConnectionResult connectionResult = ParcelUtils.readParcelable(data, ConnectionResult.CREATOR);
                final ActivityResultParcel result = ParcelUtils.readParcelable(data, ActivityResultParcel.CREATOR);
                ParcelUtils.enforceNoDataAvail(data);
                break;
            }
            case 4:
            {
                final Status status = ParcelUtils.readParcelable(data, Status.CREATOR);
                ParcelUtils.enforceNoDataAvail(data);
                break;
            }
            case 6:
            {
                final Status status = ParcelUtils.readParcelable(data, Status.CREATOR);
                ParcelUtils.enforceNoDataAvail(data);
                break;
            }
            case 7:
            {
                final Status status = ParcelUtils.readParcelable(data, Status.CREATOR);
                final GoogleSignInAccount googleSignInAccount = ParcelUtils.readParcelable(data, GoogleSignInAccount.CREATOR);
                ParcelUtils.enforceNoDataAvail(data);
                break;
            }
            case 8:
            {
                final ResolveResponse resolveResponse = ParcelUtils.readParcelable(data, ResolveResponse.CREATOR);
                ParcelUtils.enforceNoDataAvail(data);
                // This cast throws ClassCastException unless the runtime object is a w_2.
                final w_2 signinClient = (w_2) this;
                // The response is not handled here; it is wrapped in a v_2 task and posted through
                // the d field of that w_2.
                final v_2 task = new v_2(0, signinClient, resolveResponse);
                signinClient.d.post(task);
                break;
            }
            case 9:
            {
                final ParcelableStringList parcelableStringList = ParcelUtils.readParcelable(data, ParcelableStringList.CREATOR);
                ParcelUtils.enforceNoDataAvail(data);
                break;
            }
            // Unknown codes, 5 among them, return false with nothing written to the reply.
            default:
            {
                return false;
            }
        }
        // Reached by every handled code after its arguments have been read.
        reply.writeNoException();
        return true;
    }
}
