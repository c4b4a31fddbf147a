/*
 * Serializable pause message carrying a guid and a customer id, both required.
 */
package se.dravotra.swagger.model.notifications

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PauseMessage(
        @SerializedName("guid") var guid: String,
        @SerializedName("customerId") var customerId: Int
) : Serializable
