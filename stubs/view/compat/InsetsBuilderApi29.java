// Stand-in for AndroidX core's WindowInsetsCompat builder for API 29 and up (not the real class):
// only build(), which builds empty platform insets with the platform builder.
package view.compat;

import android.view.WindowInsets;

public final class InsetsBuilderApi29 implements InsetsBuilder {
    public final WindowInsets.Builder builder = new WindowInsets.Builder();

    @Override
    public WindowInsetsHolder build() {
        return new WindowInsetsHolder(builder.build());
    }
}
