// Stand-in for OkHttp's Util constants, not the real library: g is the name given to its threads.
package W6;

public final class b_2 {
    public static final String g = "OkHttp";

    private b_2() {
    }
}
