// Stand-in for an AppMetrica internal starter (not the real library): a is called when the
// activation wait is over and runs the component's task once, remembering what it ran.
package io.appmetrica.analytics.impl;

import java.util.ArrayList;
import java.util.List;

public final class Ye {
    public final List<M9> started = new ArrayList<>();

    public static void a(Ye starter, M9 component) {
        synchronized (starter.started) {
            if (starter.started.contains(component)) {
                return;
            }
            starter.started.add(component);
        }
        component.task.run();
    }
}
