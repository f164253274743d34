// Stand-in for the transport runtime's critical-section interface (not the real library): one
// unit of work run inside a database transaction.
package l3

interface b_2 {
    fun execute(): Any?
}
