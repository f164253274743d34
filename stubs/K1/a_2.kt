// Stand-in for the SQLite open-helper configuration of merged library code (not the real
// library): e is the database name, f the open callback.
package K1

class a_2(@JvmField val e: Any?, @JvmField val f: Any?)
