package se.dravotra.api.content.model

import java.io.Serializable

import org.joda.time.DateTime

/**
 * Model class for a News item
 * @property[time] The time of which the news was posted
 * @property[title] The title of the news
 * @property[sign] The sign of the author that posted the news
 * @property[htmlDescription] The htmlDescription that contains the content of the news
 * @property[disclamer] predescription string
 */
data class NewsContent(
        var time: DateTime?,
        var title: String?,
        var sign: String?,
        var htmlDescription: String,
        var disclamer: String?
) : Serializable {
    /**
     * Private no-argument constructor: it leaves the nullable fields null and sets htmlDescription
     * to an empty string, so that property stays non-null.
     */
    private constructor() : this(null, null, null, "", null)
}
