// Stand-in for a Google Mobile Ads internal (not the real SDK): holds the JavaScript session
// service.
package com.google.android.gms.internal.ads;

public class iv {
    public Object c;

    public iv(Object service) {
        this.c = service;
    }
}
