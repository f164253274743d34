// Stand-in for AndroidX core's WindowInsetsCompat builder below API 29 (not the real class): only
// build(); with no platform builder to use, the insets it builds carry no platform insets.
package view.compat;

public final class InsetsBuilderLegacy implements InsetsBuilder {
    @Override
    public WindowInsetsHolder build() {
        return new WindowInsetsHolder(null);
    }
}
