// Stand-in for an obfuscated media-asset holder of Yandex ads' Google mediation adapter (not the
// real SDK): the description it shows.
package com.yandex.mobile.ads.mediation.google;

public class p1_2 {
    public CharSequence description;
}
