/*
 * Retrofit declaration of the content search, resolved against the API base URL; paging and filter
 * values travel as query strings and come back as a ContentResponse.
 */
package app.core.api

import io.swagger.client.CSVParams
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import se.dravotra.swagger.model.ContentResponse

/** Content search; a null value is left out of the query. */
interface ContentApi {
    /**
     * eventTags is sent through CSVParams.toString, so CSVParams("a", "b") becomes the single
     * value "a,b".
     */
    @GET("content/search")
    fun getBasicFilter(
        @Query("offset") offset: String?,
        @Query("count") count: String?,
        @Query("query") query: String?,
        @Query("type") type: String?,
        @Query("author") author: String?,
        @Query("category") category: String?,
        @Query("channel") channel: String?,
        @Query("product") product: String?,
        @Query("orderBy") orderBy: String?,
        @Query("order") order: String?,
        @Query("from") from: String?,
        @Query("eventTags") eventTags: CSVParams?,
        @Query("to") to: String?
    ): Call<ContentResponse>
}
