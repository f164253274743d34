// Stand-in for the transport runtime's logging helper (not the real library): the two calls the
// merged transport code makes, written to android.util.Log under the "TRuntime." prefix.
package com.google.android.datatransport.runtime.logging

import android.util.Log

object Logging {
    /** Error line with its throwable. */
    @JvmStatic
    fun e(tag: String, message: String, error: Throwable?) {
        Log.e("TRuntime.$tag", message, error)
    }

    /** Debug line built from a format with one argument. */
    @JvmStatic
    fun d(tag: String, format: String, arg: Any?) {
        val fullTag = "TRuntime.$tag"
        if (Log.isLoggable(fullTag, Log.DEBUG)) {
            Log.d(fullTag, String.format(format, arg))
        }
    }
}
