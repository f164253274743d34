// Stand-in for a future adapter's Resolver (not the real library): starts work for a completer.
package futures;

public interface AsyncResolver {
    Object startAsync(FutureCompleter completer);
}
