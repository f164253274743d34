// Stand-in for the transport backend's log response (not the real library): a is the
// nextRequestWaitMillis the server sends, 0 when absent.
package c3

import java.io.Reader
import org.json.JSONObject

class m_2(@JvmField val a: Long) {
    companion object {
        @JvmStatic
        fun a(reader: Reader): m_2 {
            val text = reader.readText()
            val wait = if (text.isBlank()) 0L else JSONObject(text).optLong("nextRequestWaitMillis", 0L)
            return m_2(wait)
        }
    }
}
