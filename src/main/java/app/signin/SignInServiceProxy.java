package app.signin;

import android.os.IBinder;

/**
 * Adds nothing beyond the superclass; it only passes through the remote binder, descriptor and id.
 */
public final class SignInServiceProxy extends I3.a_2
{
    public SignInServiceProxy(IBinder remote, String interfaceDescriptor, int objectId)
    {
        super(remote, interfaceDescriptor, objectId);
    }
}
