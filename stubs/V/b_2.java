// Stand-in for Compose UI's API 29 motion event helper (not the real library): the raw screen
// position of one pointer of an event, packed as D3.g_2 packs offsets.
package V;

import android.view.MotionEvent;

public final class b_2 {
    public static final b_2 a = new b_2();

    private b_2() {
    }

    public long a(MotionEvent motionEvent, int index) {
        return D3.g_2.a(motionEvent.getRawX(index), motionEvent.getRawY(index));
    }
}
