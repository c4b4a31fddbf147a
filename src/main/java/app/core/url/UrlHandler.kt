/*
 * Classifies URLs against the host of the main base URL, which init must parse first, and picks a
 * product colour from a URL's first path segment.
 */
package app.core.url

import android.content.Context
import android.net.Uri
import androidx.core.content.ContextCompat
import app.core.config.UrlConfig
import se.dravotra.notifications.Product

/** Tells the main site's links from outside ones, and which product a page belongs to. */
class UrlHandler(private val context: Context, private val mainUrls: UrlConfig) {
    private var mainHost: String? = null

    fun init() {
        mainHost = Uri.parse(mainUrls.baseUrl).host
    }

    /** http(s) on the main site's host. */
    fun isInternalUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        // Before init mainHost is null and this returns false for every URL; the host comparison
        // ignores case.
        return (uri.scheme == "http" || uri.scheme == "https") && uri.host != null && uri.host.equals(mainHost, ignoreCase = true)
    }

    fun shouldOpenExternal(url: String): Boolean = !isInternalUrl(url)

    /**
     * The colour of the product whose name is the path's first segment, as in
     * "/stryktipset/4321"; 0 for any other page.
     */
    fun getBrandingColor(url: String): Int {
        val segment = Uri.parse(url).pathSegments.firstOrNull() ?: return 0
        // A segment that names no Product falls back to Product.DEFAULT rather than to 0; 0 comes
        // only from an empty path or a zero colour resource.
        val product = Product.values().firstOrNull { it.name.equals(segment, ignoreCase = true) } ?: Product.DEFAULT
        val colorRes = product.getColor(0)
        return if (colorRes == 0) 0 else ContextCompat.getColor(context, colorRes)
    }
}
