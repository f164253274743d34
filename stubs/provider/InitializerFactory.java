// Stand-in for a dependency-injection initializer hook (not the real library).
package provider;

public interface InitializerFactory {
    void setHandle(ServiceHandle handle);
}
