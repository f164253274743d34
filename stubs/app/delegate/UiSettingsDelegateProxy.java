// Stand-in for Google Maps' UI settings delegate proxy (not the real SDK).
package app.delegate;

import android.os.IBinder;

import app.binder.RemoteTransport;

public class UiSettingsDelegateProxy extends RemoteTransport {
    public UiSettingsDelegateProxy(IBinder remote, String descriptor, int unused) {
        super(remote, descriptor, unused);
    }
}
