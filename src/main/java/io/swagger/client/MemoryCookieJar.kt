/*
 * Keeps cookies in memory, keyed by name only, so a later cookie with the same name replaces an
 * earlier one whatever its domain or path.
 */
package io.swagger.client

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import java.util.LinkedHashMap

class MemoryCookieJar : CookieJar {
    /**
     * Insertion-ordered; a replaced cookie keeps the position its name first took.
     */
    private val cookieStore: LinkedHashMap<String, Cookie> = LinkedHashMap()

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> =
        cookieStore.values.filter { it.expiresAt > System.currentTimeMillis() && it.matches(url) }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cookies.forEach {
            cookieStore[it.name] = it
        }
    }
}
