// Stand-in for Google Maps' UiSettings (not the real SDK): handle of the map's UI switches.
package com.google.android.gms.maps;

import app.delegate.UiSettingsDelegateProxy;

public final class UiSettings {
    public final UiSettingsDelegateProxy delegate;

    public UiSettings(UiSettingsDelegateProxy delegate) {
        this.delegate = delegate;
    }
}
