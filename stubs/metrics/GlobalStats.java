// Stand-in for the event transport's GlobalMetrics (not the real library): store-wide figures.
package metrics;

public final class GlobalStats {
    public final StorageStats storageMetrics;

    public GlobalStats(StorageStats storageMetrics) {
        this.storageMetrics = storageMetrics;
    }
}
