// Stand-in for Compose UI's AndroidComposeView (not the real library): only the members this code
// calls, converting packed offsets (see D3.g_2) between the screen and this view.
package androidx.compose.ui.platform;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AndroidComposeView extends ViewGroup {
    public AndroidComposeView(Context context) {
        super(context);
    }

    /** Screen position to a position in this view. */
    public long A(long screenPosition) {
        // Unlike Compose UI, which maps points through the view's full window transform matrix,
        // this stub only offsets by the view's on-screen origin in both A and o, so any rotation
        // or scale set on the view is ignored.
        int[] origin = new int[2];
        getLocationOnScreen(origin);
        return D3.g_2.a(x(screenPosition) - origin[0], y(screenPosition) - origin[1]);
    }

    /** Position in this view to a screen position. */
    public long o(long localPosition) {
        int[] origin = new int[2];
        getLocationOnScreen(origin);
        return D3.g_2.a(x(localPosition) + origin[0], y(localPosition) + origin[1]);
    }

    private static float x(long packed) {
        return Float.intBitsToFloat((int) (packed >> 32));
    }

    private static float y(long packed) {
        return Float.intBitsToFloat((int) (packed & 0xffffffffL));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, r - l, b - t);
        }
    }
}
