// Stand-in for the SQLite open-helper factory interface of merged library code (not the real
// library).
package K1

interface b_2 {
    fun i(configuration: a_2): c_2
}
