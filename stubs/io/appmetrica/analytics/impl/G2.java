// Stand-in for an obfuscated AppMetrica internal (not the real library): reads the app standby
// bucket from UsageStatsManager into the holder and returns it.
package io.appmetrica.analytics.impl;

import android.app.usage.UsageStatsManager;

public final class G2 {
    private G2() {
    }

    public static Object b(i2_2 holder, UsageStatsManager manager) {
        Integer bucket = manager == null ? null : manager.getAppStandbyBucket();
        holder.bucket = bucket;
        return bucket;
    }
}
