/*
 * Parses with java.net.URI, and any exception, including one from null or malformed input, gives
 * false.
 */
package se.dravotra.tools.url

import java.net.URI

class UrlValidator {
    /** An absolute http or https URL with a host. */
    fun isValid(url: String?): Boolean = try {
        val uri = URI(url)
        (uri.scheme == "http" || uri.scheme == "https") && !uri.host.isNullOrEmpty()
    } catch (e: Exception) {
        false
    }
}
