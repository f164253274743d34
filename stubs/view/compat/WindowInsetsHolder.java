// Stand-in for AndroidX core's WindowInsetsCompat (not the real class, whose impl field is
// private): only the member InsetsCompat reads, the impl answering for these insets, plus the
// platform insets a builder made them from (null where the platform has none).
package view.compat;

import android.view.WindowInsets;

public final class WindowInsetsHolder {
    public final WindowInsets platformInsets;
    public final InsetsCompat impl;

    public WindowInsetsHolder(WindowInsets platformInsets) {
        this.platformInsets = platformInsets;
        this.impl = new InsetsCompat(this);
    }
}
