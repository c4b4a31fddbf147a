/*
 * Gson models for the current jackpots response; amount stays text, as the API writes it, and
 * every field may be null.
 */
package se.dravotra.swagger.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ApiCurrentJackpot(
    @SerializedName("productId") val productId: Int? = null,
    @SerializedName("amount") val amount: String? = null
) : Serializable

data class ApiCurrentJackpotsResponse(@SerializedName("jackpots") val jackpots: List<ApiCurrentJackpot>? = null)
