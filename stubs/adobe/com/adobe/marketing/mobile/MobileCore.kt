// Stand-in for Adobe's mobile SDK, which no registry here serves: only the members the app calls,
// recording in the log what it is told. It talks to no marketing server.
package com.adobe.marketing.mobile

import android.app.Application
import android.util.Log

internal const val TAG = "AdobeStandIn"

enum class LoggingMode { ERROR }

class InvalidInitException : Exception()

object MobileCore {
    fun setApplication(application: Application) {
        Log.i(TAG, "MobileCore: application ${application.packageName}")
    }

    fun setLogLevel(mode: LoggingMode) {
        Log.i(TAG, "MobileCore: log level $mode")
    }

    /** Starts the registered extensions, then runs the callback. */
    fun start(callback: (Any?) -> Unit) {
        Log.i(TAG, "MobileCore: started")
        // Starts no extension, unlike Adobe's SDK, and calls back at once with null.
        callback(null)
    }

    fun configureWithAppID(appId: String) {
        Log.i(TAG, "MobileCore: configured with app id $appId")
    }
}
