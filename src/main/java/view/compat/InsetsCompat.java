/*
 * Base window-insets behaviour in which every query reports nothing: no insets, no cutout, not
 * round and not consumed. The setters do nothing, and each consume method returns the wrapped
 * holder unchanged. CONSUMED is built once at class load by picking a builder for the SDK level
 * and chaining three consume calls through each result's impl.
 */
package view.compat;

import android.os.Build;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.DisplayCutoutCompat;

import java.util.Objects;

public class InsetsCompat {
    public static final WindowInsetsHolder CONSUMED;
    public final WindowInsetsHolder insets;

    static {
        int sdk = Build.VERSION.SDK_INT;
        // SDK 34 and up, 30 to 33, 29, and older each get their own builder; for example SDK 31
        // uses the API 30 builder. Each consume call returns a holder whose impl performs the next
        // call.
        CONSUMED = (sdk >= 34 ? new InsetsBuilderApi34() : sdk >= 30 ? new InsetsBuilderApi30() : sdk >= 29 ? new InsetsBuilderApi29() : new InsetsBuilderLegacy())
                .build().impl.consumeDisplayCutout().impl.consumeStableInsets().impl.consumeSystemWindowInsets();
    }

    public InsetsCompat(WindowInsetsHolder insets) {
        this.insets = insets;
    }

    public void applyToView(View view) {
    }

    public void setVisibility(int type) {
    }

    public void setTypeInsets(Insets[] typeInsets) {
    }

    public void setSystemInsets(Insets systemInsets) {
    }

    public void setConsumed(WindowInsetsHolder other) {
    }

    public WindowInsetsHolder consumeDisplayCutout() {
        return this.insets;
    }

    public WindowInsetsHolder consumeStableInsets() {
        return this.insets;
    }

    public WindowInsetsHolder consumeSystemWindowInsets() {
        return this.insets;
    }

    public DisplayCutoutCompat getDisplayCutout() {
        return null;
    }

    public boolean isRound() {
        return false;
    }

    public boolean isConsumed() {
        return false;
    }

    public Insets getSystemInsets() {
        return Insets.NONE;
    }

    public Insets getInsetsOfType(int type) {
        return Insets.NONE;
    }

    public Insets getMaxInsetsOfType(int type) {
        // Type bit 8 is rejected because maximum IME insets cannot be queried; every other type
        // returns no insets.
        if ((type & 8) != 0) {
            throw new IllegalArgumentException("Unable to query the maximum insets for IME");
        }
        return Insets.NONE;
    }

    /**
     * Gesture, mandatory gesture and tappable insets all default to the system insets.
     */
    public Insets getSystemGestureInsets() {
        return getSystemInsets();
    }

    public Insets getMandatorySystemGestureInsets() {
        return getSystemInsets();
    }

    public Insets getTappableElementInsets() {
        return getSystemInsets();
    }

    public Insets getWaterfallInsets() {
        return Insets.NONE;
    }

    public WindowInsetsHolder withInsets(int left, int top, int right, int bottom) {
        // Every offset returns the shared CONSUMED holder, whatever the arguments.
        return CONSUMED;
    }

    @Override
    public int hashCode() {
        // Hash and equality use the same five getters, so equal instances hash alike even when
        // subclasses override those getters.
        return Objects.hash(new Object[]{Boolean.valueOf(isRound()), Boolean.valueOf(isConsumed()), getSystemInsets(), getWaterfallInsets(), getDisplayCutout()});
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InsetsCompat)) {
            return false;
        }
        InsetsCompat other = (InsetsCompat) obj;
        return isRound() == other.isRound() && isConsumed() == other.isConsumed() && Objects.equals(getSystemInsets(), other.getSystemInsets()) && Objects.equals(getWaterfallInsets(), other.getWaterfallInsets()) && Objects.equals(getDisplayCutout(), other.getDisplayCutout());
    }
}
