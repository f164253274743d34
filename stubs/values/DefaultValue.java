// Stand-in for a task library's unit result (not the real library): the value of a task that is
// done from the start.
package values;

public final class DefaultValue {
    public static final DefaultValue INSTANCE = new DefaultValue();

    private DefaultValue() {
    }

    @Override
    public String toString() {
        return "DefaultValue";
    }
}
