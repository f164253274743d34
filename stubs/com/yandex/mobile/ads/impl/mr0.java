// Stand-in for an obfuscated request of Yandex Mobile Ads' internals (not the real SDK): the set of
// results already delivered, so a result reaches its callback once.
package com.yandex.mobile.ads.impl;

import java.util.HashSet;
import java.util.Set;

public class mr0 {
    public final Set<Object> delivered = new HashSet<>();
}
