/*
 * Abstract base for shape and layout strategies that keeps an int flag word and a fixed type;
 * subclasses supply measuring, bounds, inset and position logic, while the base offers bit tests
 * and, for type 1, renders the flags as four characters in toString.
 */
package app.dialog;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public abstract class ShapeTreatment {

    public int flags;
    public final int type;

    public ShapeTreatment(int flag, int kind) {
        this.type = kind;
        this.flags = flag;
    }

    public ShapeTreatment(int kind) {
        this.type = kind;
        // Only kind 2 keeps the default flags of 0; every other kind starts at -1, all bits set,
        // so hasFlag then returns true for any mask.
        switch (kind) {
            case 2:
                break;
            default:
                flags = -1;
                break;
        }
    }

    public boolean hasFlag(int flag) {
        // Every bit of the mask must be set: with flags 6, hasFlag(2) is true and hasFlag(3) is
        // false; a mask of 0 is always true.
        return (this.flags & flag) == flag;
    }

    public boolean isEnabledFlag() {
        return hasFlag(0x00000001);
    }

    // Turns the four bytes of the value into characters, high byte first.
    public static String toFourCharString(int value) {
        char[] chars = new char[4];
        chars[0] = ((char)((value >> 24) & 0xFF));
        chars[1] = ((char) ((value >> 16) & 0xFF));
        chars[2] = ((char) ((value >> 8) & 0xFF));
        chars[3] = ((char)(value & 0xFF));
        return (new String(chars));
    }

    @Override
    public String toString() {
        switch (type) {
            case 1:
                return toFourCharString(this.flags);
        }
        return super.toString();
    }

    public abstract void applyToView(View view, int measuredWidth, int measuredHeight);

    public abstract RectF createBounds(float catIndent1, float catIndent2, float flyoutOffset, float catHeight);

    public abstract float getInsetSize(androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager);

    public abstract void interpolateBounds(RectF shadowStart, RectF shadowEnd, RectF previousRect);

    public abstract int getItemWidth();

    public abstract int getItemHeight();

    public abstract int getMinItemCount();

    public abstract int getMaxItemCount();

    public abstract int getCornerCount();

    public abstract void measureView(View view, Rect contentRect, float pixelsAligned, float density);

    public abstract int getEdgeCount();

    public abstract void setCornerBounds(RectF edgeStart, RectF edgeEnd, RectF edgePart);

    public abstract void setPosition(int position);
}
