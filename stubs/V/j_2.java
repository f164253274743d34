// Stand-in for Compose UI's PointerInputEventData (not the real library): one pointer of a touch
// event as the motion event adapter builds it.
package V;

import java.util.List;

public final class j_2 {
    public final long id;
    public final long uptime;
    public final long positionOnScreen;
    public final long position;
    public final boolean down;
    public final float pressure;
    public final int type;
    public final boolean activeHover;
    public final List<?> historical;
    public final long scrollDelta;
    public final long originalEventPosition;

    public j_2(long id, long uptime, long positionOnScreen, long position, boolean down, float pressure, int type,
               boolean activeHover, List<?> historical, long scrollDelta, long originalEventPosition) {
        this.id = id;
        this.uptime = uptime;
        this.positionOnScreen = positionOnScreen;
        this.position = position;
        this.down = down;
        this.pressure = pressure;
        this.type = type;
        this.activeHover = activeHover;
        this.historical = historical;
        this.scrollDelta = scrollDelta;
        this.originalEventPosition = originalEventPosition;
    }
}
