/*
 * Retrofit declarations for the draw endpoints; each pool game has its own path, and all four draw
 * calls share one response type.
 */
package app.core.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import se.dravotra.swagger.model.ApiCurrentJackpotsResponse
import se.dravotra.swagger.model.ApiTipsDrawsResponse

/** Current draws and jackpots. The optional drawNumber asks for one draw; null gives the open ones. */
interface DrawApi {
    /**
     * The path has no leading slash, so it is appended to the base URL's path; drawNumber 4321
     * gives draws/stryktipset/current?drawNumber=4321.
     */
    @GET("draws/stryktipset/current")
    fun getCurrentStryktipset(@Query("drawNumber") drawNumber: Int?): Call<ApiTipsDrawsResponse>

    @GET("draws/europatipset/current")
    fun getCurrentEuropatipset(@Query("drawNumber") drawNumber: Int?): Call<ApiTipsDrawsResponse>

    @GET("draws/topptipset/current")
    fun getCurrentTopptipsetFamily(@Query("drawNumber") drawNumber: Int?): Call<ApiTipsDrawsResponse>

    @GET("draws/powerplay/current")
    fun getCurrentPowerplay(@Query("drawNumber") drawNumber: Int?): Call<ApiTipsDrawsResponse>

    @GET("jackpots/current")
    fun getCurrentJackpots(): Call<ApiCurrentJackpotsResponse>
}
