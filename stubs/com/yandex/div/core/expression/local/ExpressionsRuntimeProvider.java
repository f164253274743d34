// Stand-in for DivKit's ExpressionsRuntimeProvider (not the real library): only a, which
// evaluates an expression against the provider's variables. This stand-in knows no expression
// language: an expression is a variable name, and an unknown one is reported to the collector.
package com.yandex.div.core.expression.local;

import com.yandex.div.core.view2.errors.ErrorCollector;

import java.util.HashMap;
import java.util.Map;

public final class ExpressionsRuntimeProvider {
    public final Map<String, Object> variables = new HashMap<>();

    public static Object a(ExpressionsRuntimeProvider provider, ErrorCollector errors, String expression) {
        String name = expression == null ? "" : expression.trim();
        if (provider.variables.containsKey(name)) {
            return provider.variables.get(name);
        }
        errors.logError(new IllegalArgumentException("Unknown variable: " + name));
        return null;
    }
}
