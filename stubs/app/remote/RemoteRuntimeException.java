// Stand-in for Google Maps' unchecked wrapper of RemoteException (not the real SDK).
package app.remote;

import android.os.RemoteException;

public class RemoteRuntimeException extends RuntimeException {
    public RemoteRuntimeException(RemoteException cause) {
        super(cause);
    }
}
