// Stand-in for a dependency-injection handle (not the real library): names one registered service.
package provider;

public class ServiceHandle {
    public final String name;

    public ServiceHandle(String name) {
        this.name = name;
    }
}
