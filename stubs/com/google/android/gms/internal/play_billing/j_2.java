// Stand-in for a Play Billing internal object (not the real library): used only as a lock monitor.
package com.google.android.gms.internal.play_billing;

public final class j_2 {
}
