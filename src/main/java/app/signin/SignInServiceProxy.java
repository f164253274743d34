/*
 * Adds nothing to RemoteTransport beyond forwarding the binder, descriptor and object id to it.
 */
package app.signin;

import android.os.IBinder;

import app.binder.RemoteTransport;

public final class SignInServiceProxy extends RemoteTransport
{
    public SignInServiceProxy(IBinder remote, String interfaceDescriptor, int objectId)
    {
        super(remote, interfaceDescriptor, objectId);
    }
}
