// Stand-in for an image library's cache key (not the real library): its text identifies the entry.
package app.load;

public interface CacheKey {
    String toString();
}
