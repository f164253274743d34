// Stand-in for a Compose int state record (not the real library).
package state;

public class IntValue {
    public int value;

    public IntValue(int value) {
        this.value = value;
    }
}
