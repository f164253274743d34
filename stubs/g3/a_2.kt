// Stand-in for the transport runtime's client-metrics value (not the real library): what the
// dropped-event fold hands back.
package g3

class a_2(@JvmField val droppedBySource: Map<*, *>?, @JvmField val appNamespace: String?)
