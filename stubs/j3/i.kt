// Stand-in for the transport runtime's uploader (not the real library): i is its event store.
package j3

class i(@JvmField val i: Any?)
