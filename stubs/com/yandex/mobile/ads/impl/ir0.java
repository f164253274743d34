// Stand-in for an obfuscated class of Yandex Mobile Ads' internals (not the real SDK): only its
// one-argument callback type, which merged code in the app implements.
package com.yandex.mobile.ads.impl;

public final class ir0 {
    private ir0() {
    }

    public interface a_2 {
        void invoke(Object value);
    }
}
