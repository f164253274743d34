// Stand-in for a Compose mutable state holder (not the real library): keeps one value; the int
// names the equality policy the library would use and is only stored.
package state;

public final class StateHolder {
    public final int policy;
    private volatile Object value;

    public StateHolder(int policy) {
        this.policy = policy;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Only stores the value; Compose's mutable state would also notify its readers so they
     * recompose.
     */
    public void setValue(Object value) {
        this.value = value;
    }
}
