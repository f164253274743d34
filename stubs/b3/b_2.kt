// Stand-in for the transport backend's HTTP response (not the real library): status, redirect
// target and the delay the server asks for before the next request.
package b3

import java.net.URL

class b_2(@JvmField val a: Int, @JvmField val b: URL?, @JvmField val c: Long)
