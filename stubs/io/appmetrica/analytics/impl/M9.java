// Stand-in for an AppMetrica internal component (not the real library): a task that may run
// once the activation wait is over.
package io.appmetrica.analytics.impl;

public final class M9 {
    public final Runnable task;

    public M9(Runnable task) {
        this.task = task;
    }
}
