/*
 * Accepts a string only when the set is null or does not contain it, so a null set lets every
 * string through.
 */
package app.map;

import java.util.Set;
import java.util.function.Predicate;

public final class NotInSetPredicate implements Predicate {
    public final Set<String> set;

    public NotInSetPredicate(Set<String> set) {
        this.set = set;
    }

    @Override
    public final boolean test(Object obj) {
        String s = (String) obj;
        return set == null || !set.contains(s);
    }
}
