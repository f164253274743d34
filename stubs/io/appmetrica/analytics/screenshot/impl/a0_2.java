// Stand-in for an AppMetrica screenshot-module check (not the real library): a(...) tells from the
// ActivityManager whether the referenced process is in the foreground, when the config enables it.
package io.appmetrica.analytics.screenshot.impl;

import android.app.ActivityManager;

import java.util.List;

public final class a0_2 {
    public static Object a(d0 config, a0_2 owner, m_2 process, ActivityManager activityManager) {
        if (config == null || !config.enabled || process == null || activityManager == null) {
            return Boolean.FALSE;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == process.pid) {
                    return Boolean.valueOf(info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
                }
            }
        }
        return Boolean.FALSE;
    }
}
