// Stand-in for a transport request holder of the gms internals (not the real library): c is the
// URL, d the request body, e the API key (or null).
package com.google.android.gms.internal.ads

class Rt(@JvmField val c: Any?, @JvmField val d: Any?, @JvmField val e: Any?)
