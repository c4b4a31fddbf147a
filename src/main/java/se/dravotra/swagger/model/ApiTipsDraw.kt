/*
 * Gson models for a pool-game draw: the response wraps draws, each with its events, match and
 * betting distribution. Every constructor parameter has a default, so Kotlin adds a no-argument
 * constructor that Gson uses, and a field missing from the JSON keeps its default, such as an
 * empty productName or a null drawNumber. regCloseTime is read by the DateTime adapter registered
 * in DataModule.
 */
package se.dravotra.swagger.model

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import java.io.Serializable

/** A pool game's draw (Stryktipset, Europatipset, Topptipset, Powerplay). */
data class ApiTipsDraw(
    @SerializedName("productId") val productId: Int? = null,
    @SerializedName("productName") val productName: String = "",
    @SerializedName("displayName") val displayName: String = "",
    @SerializedName("drawNumber") val drawNumber: Int? = null,
    @SerializedName("drawComment") val drawComment: String = "",
    @SerializedName("regCloseTime") val regCloseTime: DateTime? = null,
    /** The expected payout, as the API writes the amount. */
    @SerializedName("amount") val amount: String? = null,
    @SerializedName("events") val events: List<ApiTipsEvent>? = null
) : Serializable

data class ApiTipsEvent(
    @SerializedName("eventNumber") val eventNumber: Int? = null,
    @SerializedName("eventDescription") val eventDescription: String? = null,
    @SerializedName("match") val match: ApiMatch? = null,
    @SerializedName("distribution") val distribution: ApiDistribution? = null
) : Serializable

data class ApiMatch(@SerializedName("matchId") val matchId: Int? = null) : Serializable

/** How the players have bet on an event, in percent. */
data class ApiDistribution(
    @SerializedName("home") val home: String? = null,
    @SerializedName("tie") val tie: String? = null,
    @SerializedName("away") val away: String? = null
) : Serializable

/**
 * draws is null when the response has no draws key.
 */
data class ApiTipsDrawsResponse(@SerializedName("draws") val draws: List<ApiTipsDraw>? = null)
