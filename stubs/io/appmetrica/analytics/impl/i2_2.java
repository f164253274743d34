// Stand-in for an obfuscated AppMetrica internal (not the real library): holder of the app
// standby bucket last read.
package io.appmetrica.analytics.impl;

public class i2_2 {
    public Integer bucket;
}
