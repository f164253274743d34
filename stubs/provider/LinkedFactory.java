// Stand-in for a dependency-injection factory (not the real library): pairs a provider with the
// default link.
package provider;

public class LinkedFactory implements ServiceProvider {
    public final ValueSupplier source;
    public final Object link;

    public LinkedFactory(ValueSupplier source, Object link) {
        this.source = source;
        this.link = link;
    }

    @Override
    public Object get() {
        return source == null ? link : source.get();
    }
}
