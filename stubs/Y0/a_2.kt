// Stand-in for an obfuscated insets-listener entry of merged library code (not the real library):
// a holds the views registered with it.
package Y0

class a_2(@JvmField val a: MutableList<Any?>)
