// Stand-in for coroutine context composition (not the real library): elements kept in a list.
package context;

import java.util.ArrayList;
import java.util.List;

/**
 * Both elements are kept in order even when they share a key, unlike Kotlin's
 * CoroutineContext.plus, where the right element replaces one with the same key.
 */
public final class ContextOps {
    public static List<Object> combine(Object first, Object second) {
        List<Object> context = new ArrayList<>();
        context.add(first);
        context.add(second);
        return context;
    }
}
