// Stand-in for the transport backend's log response (not the real library): the
// nextRequestWaitMillis the server sends, 0 when absent.
package com.google.android.datatransport.cct.internal

import java.io.Reader
import org.json.JSONObject

class LogResponse(val nextRequestWaitMillis: Long) {
    companion object {
        @JvmStatic
        fun fromJson(reader: Reader): LogResponse {
            val text = reader.readText()
            val wait = if (text.isBlank()) 0L else JSONObject(text).optLong("nextRequestWaitMillis", 0L)
            return LogResponse(wait)
        }
    }
}
