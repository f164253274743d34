// Stand-in for the event transport's metadata row (not the real library): one name/value pair.
package eventstore;

public final class MetadataEntry {
    public final String name;
    public final String value;

    public MetadataEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof MetadataEntry)) {
            return false;
        }
        MetadataEntry entry = (MetadataEntry) other;
        return String.valueOf(name).equals(String.valueOf(entry.name)) && String.valueOf(value).equals(String.valueOf(entry.value));
    }

    @Override
    public int hashCode() {
        return String.valueOf(name).hashCode() * 31 + String.valueOf(value).hashCode();
    }
}
