// Stand-in for the open callback of merged database code (not the real library): the schema
// version the database is opened with.
package E1

open class s_2(@JvmField val version: Int)
