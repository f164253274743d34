// Stand-in for a serialization descriptor key (not the real library): compared by name.
package descriptors;

public class TypeDescriptor {
    public final String name;

    public TypeDescriptor(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TypeDescriptor && ((TypeDescriptor) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
