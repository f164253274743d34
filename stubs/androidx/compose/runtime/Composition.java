// Stand-in for Compose runtime's Composition (not the real library): only the member this code
// calls.
package androidx.compose.runtime;

public interface Composition {
    void dispose();
}
