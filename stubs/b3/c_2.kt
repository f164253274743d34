// Stand-in for the transport backend (not the real library): its request encoder (a_5, whose c is
// the JSON encoder config) and its read timeout g in ms.
package b3

class c_2(@JvmField val a_5: Encoder, @JvmField val g: Int) {
    class Encoder(@JvmField val c: Any?)
}
