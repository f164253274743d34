// Stand-in for an image library's disk cache interface (not the real library): put and get by key.
package app.cache;

import com.google.android.gms.internal.ads.XB;

import java.io.File;

import app.load.CacheKey;

public interface DiskStore {
    void put(CacheKey key, XB writer);

    File get(CacheKey key);
}
