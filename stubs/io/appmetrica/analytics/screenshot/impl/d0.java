// Stand-in for an AppMetrica screenshot-module config (not the real library): whether the check runs.
package io.appmetrica.analytics.screenshot.impl;

public final class d0 {
    public final boolean enabled;

    public d0(boolean enabled) {
        this.enabled = enabled;
    }
}
