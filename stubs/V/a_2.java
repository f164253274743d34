// Stand-in for Compose UI's HistoricalChange (not the real library): one earlier sample of a
// pointer, its time and packed positions.
package V;

public final class a_2 {
    public final long uptimeMillis;
    public final long position;
    public final long originalEventPosition;

    public a_2(long uptimeMillis, long position, long originalEventPosition) {
        this.uptimeMillis = uptimeMillis;
        this.position = position;
        this.originalEventPosition = originalEventPosition;
    }
}
