// Stand-in for an AppMetrica screenshot-module process reference (not the real library): a pid.
package io.appmetrica.analytics.screenshot.impl;

public final class m_2 {
    public final int pid;

    public m_2(int pid) {
        this.pid = pid;
    }
}
