// Stand-in for an obfuscated native-ad asset holder of Yandex ads' Google mediation adapter (not the
// real SDK): the text it shows.
package com.yandex.mobile.ads.mediation.google;

public class o1_2 {
    public CharSequence text;
}
