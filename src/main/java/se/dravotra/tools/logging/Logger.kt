/*
 * Sends messages to android.util.Log under one fixed tag, with an optional throwable at warning
 * and error level.
 */
package se.dravotra.tools.logging

import android.util.Log

/** The app's log, on android.util.Log under one tag. */
class Logger {
    fun debug(message: String) { Log.d(TAG, message) }
    fun info(message: String) { Log.i(TAG, message) }

    @JvmOverloads
    fun warning(message: String, throwable: Throwable? = null) { Log.w(TAG, message, throwable) }

    @JvmOverloads
    fun error(message: String, throwable: Throwable? = null) { Log.e(TAG, message, throwable) }

    companion object {
        const val TAG = "Tur"
    }
}
