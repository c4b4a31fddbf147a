/*
 * Builds start URLs by appending query parameters with Uri.Builder, which encodes each value and
 * keeps any query already present.
 */
package app.core.push

import android.content.Context
import android.net.Uri

/** Builds the URL that the app starts on. */
class StartUrlBuilder {

    /** The main URL with the push token, and the previous token when there was one and it differs. */
    fun createStartUrl(context: Context, mainUrl: String, token: String, oldToken: String): String {
        val builder = Uri.parse(mainUrl).buildUpon().appendQueryParameter(PARAM_TOKEN, token)
        // With token "t1" and oldToken "t0", "x?a=1" becomes "x?a=1&pushToken=t1&oldPushToken=t0";
        // an empty oldToken, or one equal to token, adds only pushToken.
        if (oldToken.isNotEmpty() && oldToken != token) {
            builder.appendQueryParameter(PARAM_OLD_TOKEN, oldToken)
        }
        return builder.build().toString()
    }

    /**
     * Returns mainUrl unchanged.
     */
    fun createStartUrlWithoutToken(context: Context, mainUrl: String): String = mainUrl

    /** Adds the app's name, type and version, keeping the URL's own query. */
    fun appendAppInfo(url: String, appName: String, appType: String, version: String): String =
        Uri.parse(url).buildUpon()
            .appendQueryParameter(PARAM_APP_NAME, appName)
            .appendQueryParameter(PARAM_APP_TYPE, appType)
            .appendQueryParameter(PARAM_APP_VERSION, version)
            .build().toString()

    /**
     * Query names appended by createStartUrl and appendAppInfo; they are sent exactly as written
     * here.
     */
    companion object {
        const val PARAM_TOKEN = "pushToken"
        const val PARAM_OLD_TOKEN = "oldPushToken"
        const val PARAM_APP_NAME = "appName"
        const val PARAM_APP_TYPE = "appType"
        const val PARAM_APP_VERSION = "appVersion"
    }
}
