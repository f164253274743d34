// Stand-in for Compose UI's Offset packing (not the real library): x's float bits in the high 32
// bits of a long and y's in the low 32.
package D3;

public final class g_2 {
    private g_2() {
    }

    public static long a(float x, float y) {
        return ((long) Float.floatToRawIntBits(x) << 32) | (Float.floatToRawIntBits(y) & 0xffffffffL);
    }
}
