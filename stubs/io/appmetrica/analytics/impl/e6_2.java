// Stand-in for an obfuscated AppMetrica internal (not the real library): a task waiting for the
// activation barrier; a() marks the wait as over and runs it.
package io.appmetrica.analytics.impl;

public class e6_2 {
    public final Runnable task;
    public boolean waitFinished;

    public e6_2(Runnable task) {
        this.task = task;
    }

    public static void a(e6_2 waiting) {
        waiting.waitFinished = true;
        if (waiting.task != null) {
            waiting.task.run();
        }
    }
}
