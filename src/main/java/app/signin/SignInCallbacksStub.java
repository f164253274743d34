package app.signin;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

import v3.v_2;
import v3.w_2;

/**
 * Dispatches incoming transaction codes. Only code 8 triggers any action.
 */
public abstract class SignInCallbacksStub extends I3.b_2
{
    public SignInCallbacksStub(String descriptor, int objectId)
    {
        super(descriptor, objectId);
    }

    @Override
    public final boolean b1(final int code, final Parcel data, final Parcel reply)
    {
        // Codes 3, 4, 6, 7 and 9 read their arguments and drop them. Unknown codes return false
        // without writing a reply.
        switch (code)
        {
            case 3:
            {
                final ConnectionResult connectionResult = I3.c_2.a(data, ConnectionResult.CREATOR);
                final ActivityResultParcel result = I3.c_2.a(data, ActivityResultParcel.CREATOR);
                I3.c_2.b(data);
                break;
            }
            case 4:
            {
                final Status status = I3.c_2.a(data, Status.CREATOR);
                I3.c_2.b(data);
                break;
            }
            case 6:
            {
                final Status status = I3.c_2.a(data, Status.CREATOR);
                I3.c_2.b(data);
                break;
            }
            case 7:
            {
                final Status status = I3.c_2.a(data, Status.CREATOR);
                final GoogleSignInAccount googleSignInAccount = I3.c_2.a(data, GoogleSignInAccount.CREATOR);
                I3.c_2.b(data);
                break;
            }
            case 8:
            {
                final ResolveResponse resolveResponse = I3.c_2.a(data, ResolveResponse.CREATOR);
                I3.c_2.b(data);
                // This cast assumes the stub instance is a w_2 and throws ClassCastException
                // otherwise.
                final w_2 signinClient = (w_2) this;
                final v_2 task = new v_2(0, signinClient, resolveResponse);
                // Handling is deferred: a task capturing the response is posted rather than run on
                // the calling thread.
                signinClient.d.post(task);
                break;
            }
            case 9:
            {
                final ParcelableStringList parcelableStringList = I3.c_2.a(data, ParcelableStringList.CREATOR);
                I3.c_2.b(data);
                break;
            }
            default:
            {
                return false;
            }
        }
        reply.writeNoException();
        return true;
    }
}
