/*
 * Builds a NewsContent from a content item. The first vignette span's sequence of 1, X and 2
 * becomes a separate field, and every such span is removed from the body text that is stored.
 */
package app.content.mapping

import se.dravotra.api.content.model.NewsContent
import se.dravotra.swagger.model.Content
import java.util.regex.Pattern

class NewsContentMapper {

    fun toNewsContent(content: Content, imageUrl: String?): NewsContent =
            NewsContent(
                    content.published,
                    content.title,
                    extractVignette(content),
                    stripTags(content.body),
                    imageUrl
            )

    private fun extractVignette(content: Content): String? =
            try {
                // find() is not checked. When nothing matches, or the body is null, group(1) or
                // matcher throws, and the catch turns that into a null vignette.
                vignettePattern.matcher(content.body).run {
                    find()
                    group(1)
                }
            } catch (e: Exception) {
                null
            }

    private fun stripTags(htmlText: String?): String =
            htmlText?.let { vignettePattern.matcher(it).replaceAll("") } ?: ""

    companion object {
        /**
         * Allows one optional character before each closing quote of the class attribute, and
         * captures one or more of the characters 1, X and 2.
         */
        private val vignettePattern: Pattern = Pattern.compile("""<span class=.?"vignette.?">([1X2]+)</span>""")
    }
}
