// Stand-in for an obfuscated callback of Yandex ads' Google mediation adapter (not the real SDK):
// told that an operation finished, with its error or null.
package com.yandex.mobile.ads.mediation.google;

public interface g0_2 {
    void c(Throwable error);
}
