// Stand-in for a JSON data-encoder configuration of merged library code (not the real library):
// a object encoders, b value encoders, c the fallback encoder, d whether nulls are dropped.
package P4

class d_2(
    @JvmField val a: Map<*, *>,
    @JvmField val b: Map<*, *>,
    @JvmField val c: Any?,
    @JvmField val d: Boolean,
)
