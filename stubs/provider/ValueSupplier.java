// Stand-in for a dependency-injection provider interface (not the real library).
package provider;

public interface ValueSupplier {
    Object get();
}
