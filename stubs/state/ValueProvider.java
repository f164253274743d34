// Stand-in for a Compose state interface (not the real library): a readable value.
package state;

public interface ValueProvider {
    Object get();
}
