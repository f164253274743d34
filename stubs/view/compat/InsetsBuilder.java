// Stand-in for AndroidX core's WindowInsetsCompat builder base (not the real class): the one
// member InsetsCompat calls on whichever builder the SDK level picks.
package view.compat;

public interface InsetsBuilder {
    WindowInsetsHolder build();
}
