/*
 * Gson models for content search results; published is parsed by DataModule's DateTime adapter,
 * and content is null when the response lacks it.
 */
package se.dravotra.swagger.model

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import java.io.Serializable

/** An article of the content API. */
data class Content(
    @SerializedName("title") val title: String? = null,
    @SerializedName("body") val body: String? = null,
    @SerializedName("published") val published: DateTime? = null
) : Serializable

data class ContentResponse(@SerializedName("content") val content: List<Content>? = null)
