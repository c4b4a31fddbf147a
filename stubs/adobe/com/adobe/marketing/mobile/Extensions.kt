// Stand-ins for Adobe's UserProfile, Identity and Signal extensions (not served here): registration only.
package com.adobe.marketing.mobile

import android.util.Log

object UserProfile {
    fun registerExtension() {
        Log.i(TAG, "UserProfile: registered")
    }
}

object Identity {
    fun registerExtension() {
        Log.i(TAG, "Identity: registered")
    }
}

object Signal {
    fun registerExtension() {
        Log.i(TAG, "Signal: registered")
    }
}
