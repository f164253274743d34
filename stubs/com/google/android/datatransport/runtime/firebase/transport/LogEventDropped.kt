// Stand-in for the transport runtime's LogEventDropped (not the real library): only its dropped-event
// reasons, with the numbers stored in the log_event_dropped table.
package com.google.android.datatransport.runtime.firebase.transport

class LogEventDropped {
    enum class Reason(@JvmField val number: Int) {
        REASON_UNKNOWN(0),
        MESSAGE_TOO_OLD(1),
        CACHE_FULL(2),
        PAYLOAD_TOO_BIG(3),
        MAX_RETRIES_REACHED(4),
        INVALID_PAYLOD(5),
        SERVER_ERROR(6),
    }
}
