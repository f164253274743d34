// Stand-in for the encoding exception of merged library code (not the real library).
package N4

class b_2(message: String?) : RuntimeException(message)
