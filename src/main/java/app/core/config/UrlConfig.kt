package app.core.config

import android.net.Uri
import okhttp3.HttpUrl.Companion.toHttpUrl

/** One server's base URL (the main site or the API), from BuildConfig. */
class UrlConfig(val baseUrl: String) {

    /** An absolute URL stays as it is; a relative one, such as "/stryktipset/4321", is resolved against the base. */
    fun resolveUrl(url: String): String =
        if (Uri.parse(url).isAbsolute) url else baseUrl.toHttpUrl().resolve(url)?.toString() ?: url
}
