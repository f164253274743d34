// Stand-in for Compose UI's PointerInputEvent (not the real library): the pointers built from one
// motion event, with that event.
package i2;

import android.view.MotionEvent;

import java.util.List;

public final class u_2 {
    public final int kind;
    public final List<?> pointers;
    public final MotionEvent motionEvent;

    public u_2(int kind, List<?> pointers, MotionEvent motionEvent) {
        this.kind = kind;
        this.pointers = pointers;
        this.motionEvent = motionEvent;
    }
}
