// Stand-in for a serialization schema key (not the real library): compared by name.
package json;

public class SchemaKey {
    public final String name;

    public SchemaKey(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SchemaKey && ((SchemaKey) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
