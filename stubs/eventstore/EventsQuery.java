// Stand-in for the event transport's EventStoreConfig (not the real library): size limits of the store.
package eventstore;

public final class EventsQuery {
    /**
     * Unlike the library's store config, this one holds no lock timeout and no event clean-up age.
     */
    public static final EventsQuery DEFAULT = new EventsQuery(10L * 1024L * 1024L, 80 * 1024, 200);

    public final long maxSize;
    public final int maxBlobSize;
    public final int loadBatchSize;

    public EventsQuery(long maxSize, int maxBlobSize, int loadBatchSize) {
        this.maxSize = maxSize;
        this.maxBlobSize = maxBlobSize;
        this.loadBatchSize = loadBatchSize;
    }
}
