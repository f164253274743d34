// Stand-in for a dependency-injection precondition helper (not the real library).
package provider;

public class ServiceHelper {
    public static Object checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return value;
    }
}
