/*
 * Converts a ValueBox to text with String.valueOf. A null box and a box holding null both yield
 * "null".
 */
package formats;

import holders.ValueBox;

/**
 * Turns a boxed value into text; DEFAULT prints the value as it is ("null" for none).
 */
public class ValueFormatter {
    public static final ValueFormatter DEFAULT = new ValueFormatter();

    public String format(ValueBox box) {
        return box == null ? "null" : String.valueOf(box.value);
    }
}
