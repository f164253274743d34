// Stand-in for the transport runtime's client-metrics builder (not the real library): the four
// slots the merged code fills (window, per-source drop lists, storage, app namespace).
package U2

class b_2 {
    @JvmField var a_5: Any? = null
    @JvmField var b: Any? = null
    @JvmField var c: Any? = null
    @JvmField var d: String? = null
}
