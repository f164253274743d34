// Stand-in for the transport backend's batched log request (not the real library): the list of
// log requests that is written out as JSON.
package c3

open class i(@JvmField val a: List<Any?>)
