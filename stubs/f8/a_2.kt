// Stand-in for an obfuscated no-argument callback of merged library code (not the real library).
package f8

interface a_2 {
    fun a()
}
