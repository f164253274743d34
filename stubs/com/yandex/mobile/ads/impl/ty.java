// Stand-in for an obfuscated helper of Yandex Mobile Ads' internals (not the real SDK): hands a
// loaded result, or the I/O error of its loading, to the callback once, logging it when asked.
package com.yandex.mobile.ads.impl;

import java.io.IOException;

public final class ty {
    private ty() {
    }

    public static void k(cd.a_2 callback, mr0 request, tv0 log, IOException error, boolean logResult, cd result) {
        if (request != null && result != null && !request.delivered.add(result)) {
            return;
        }
        if (logResult && log != null) {
            log.log(error != null ? "load failed: " + error.getMessage() : "loaded: " + (result == null ? "null" : String.valueOf(result.value)));
        }
        if (callback != null) {
            callback.a(result, error);
        }
    }
}
