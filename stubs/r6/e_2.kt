// Stand-in for an obfuscated observer interface of merged library code (not the real library).
package r6

interface e_2
