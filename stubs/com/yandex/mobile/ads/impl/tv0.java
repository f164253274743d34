// Stand-in for an obfuscated log sink of Yandex Mobile Ads' internals (not the real SDK): keeps the
// lines written to it.
package com.yandex.mobile.ads.impl;

import java.util.ArrayList;
import java.util.List;

public class tv0 {
    public final List<String> lines = new ArrayList<>();

    public void log(String line) {
        lines.add(line);
    }
}
