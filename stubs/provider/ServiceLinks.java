// Stand-in for a dependency-injection default link (not the real library).
package provider;

public class ServiceLinks {
    public static Object defaultLink;
}
