// Stand-in for a gms ads internal object (not the real library): used only as a lock monitor.
package com.google.android.gms.internal.ads;

public final class lx {
}
