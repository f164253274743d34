// Stand-in for a JSON value-encoder context of merged library code (not the real library): writes
// maps, lists, numbers, booleans and strings through android.util.JsonWriter.
package P4

import android.util.JsonWriter
import java.io.Writer

class e_2(
    writer: Writer,
    @JvmField val objectEncoders: Map<*, *>,
    @JvmField val valueEncoders: Map<*, *>,
    @JvmField val fallbackEncoder: Any?,
    @JvmField val ignoreNullValues: Boolean,
) {
    @JvmField val b: JsonWriter = JsonWriter(writer)

    /** Writes value as JSON; objects of other classes are written through their fields' map or text. */
    fun e(value: Any?): e_2 {
        when (value) {
            null -> b.nullValue()
            is Map<*, *> -> {
                b.beginObject()
                for ((k, v) in value) {
                    if (v == null && ignoreNullValues) continue
                    b.name(k.toString())
                    e(v)
                }
                b.endObject()
            }
            is Iterable<*> -> {
                b.beginArray()
                for (v in value) e(v)
                b.endArray()
            }
            is Boolean -> b.value(value)
            is Number -> b.value(value)
            else -> b.value(value.toString())
        }
        return this
    }

    /** Ends the document. */
    fun g() {
        b.flush()
    }
}
