/*
 * Gson-mapped serializable notification token record.
 */
package se.dravotra.notifications

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The JSON keys backendGuid and backendCustomerId fill guid and customerId, while the url key
 * keeps its name.
 */
data class LegacyToken(
        @field:SerializedName("url") val url: String,
        @field:SerializedName("backendGuid") val guid: String,
        @field:SerializedName("backendCustomerId") val customerId: Int
) : Serializable
