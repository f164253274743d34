// Stand-in for DivKit's ErrorCollector (not the real library): keeps the errors reported to it.
package com.yandex.div.core.view2.errors;

import java.util.ArrayList;
import java.util.List;

public final class ErrorCollector {
    public final List<Throwable> errors = new ArrayList<>();

    /**
     * Unlike DivKit, observers are not notified.
     */
    public void logError(Throwable error) {
        errors.add(error);
    }
}
