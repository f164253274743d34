// Stand-in for an obfuscated gms ads internal (not the real library): only the type TimedDiskCache's
// ads-holder kind keeps.
package com.google.android.gms.internal.ads;

public class pb {
}
