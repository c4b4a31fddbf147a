/*
 * Serializable model of one casino game's configuration, which Gson fills from JSON keys named in
 * SerializedName. The two unannotated fields map to keys with their own property names.
 */
package se.dravotra.swagger.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. When Gson
 * uses it, absent keys keep these values: empty strings for the required-looking ids, false for
 * isLive, null elsewhere.
 */
data class CasinoGameConfig(
        @SerializedName("providerGameId") var providerGameId: String = "",
        @SerializedName("opsGameId") var opsGameId: String? = null,
        @SerializedName("providerGameIdMobile") var providerGameIdMobile: String? = null,
        @SerializedName("opsGameIdMobile") var opsGameIdMobile: String? = null,
        @SerializedName("clientStartType") var clientStartType: String = "",
        @SerializedName("clientHeight") var clientHeight: Int? = null,
        @SerializedName("clientWidth") var clientWidth: Int? = null,
        @SerializedName("seoDescription") var seoDescription: String? = null,
        @SerializedName("seoKeywords") var seoKeywords: String? = null,
        @SerializedName("rtp") var rtp: Double? = null,
        @SerializedName("winLines") var winLines: Int? = null,
        @SerializedName("jackpotId") var jackpotId: String = "",
        @SerializedName("isLive") var isLive: Boolean = false,
        var openingHours: String? = null,
        var betslips: String? = null,
        @SerializedName("volatility") var volatility: Int? = null
) : Serializable
