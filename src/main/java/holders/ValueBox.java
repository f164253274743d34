/*
 * Immutable holder for a single value, of any type or null.
 */
package holders;

/**
 * Holds one value of AppLog's action table for formatting.
 */
public final class ValueBox {
    public final Object value;

    public ValueBox(Object value) {
        this.value = value;
    }
}
