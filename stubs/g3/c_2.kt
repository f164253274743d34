// Stand-in for the transport runtime's dropped-event reasons (not the real library), with the
// numbers stored in the log_event_dropped table.
package g3

enum class c_2(@JvmField val number: Int) {
    REASON_UNKNOWN(0),
    MESSAGE_TOO_OLD(1),
    CACHE_FULL(2),
    PAYLOAD_TOO_BIG(3),
    MAX_RETRIES_REACHED(4),
    INVALID_PAYLOD(5),
    SERVER_ERROR(6),
}
