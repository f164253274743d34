// Stand-in for a disk-cache writer of merged library code (not the real library): d is the encoder,
// b the data to write, c the encode options.
package com.google.android.gms.internal.ads;

public class XB {
    public final Object d;
    public final Object b;
    public final Object c;

    public XB(Object encoder, Object data, Object options) {
        this.d = encoder;
        this.b = data;
        this.c = options;
    }
}
