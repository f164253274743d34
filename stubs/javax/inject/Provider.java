// Stand-in for javax.inject.Provider (JSR-330), not the real library: supplies an instance.
package javax.inject;

public interface Provider<T> {
    T get();
}
