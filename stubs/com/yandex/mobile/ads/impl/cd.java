// Stand-in for an obfuscated result holder of Yandex Mobile Ads' internals (not the real SDK): a
// loaded value, and the callback type that receives it or the I/O error of its loading.
package com.yandex.mobile.ads.impl;

import java.io.IOException;

public class cd {
    public final Object value;

    public cd(Object value) {
        this.value = value;
    }

    public interface a_2 {
        void a(cd result, IOException error);
    }
}
