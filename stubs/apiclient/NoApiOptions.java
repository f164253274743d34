// Stand-in for Play services' "no options" API options (not the real library).
package apiclient;

public final class NoApiOptions {
    public static final NoApiOptions INSTANCE = new NoApiOptions();
}
