/*
 * Gson-mapped serializable notification action holding an icon, title and URL, each bound to its
 * same-named JSON key.
 */
package se.dravotra.notifications

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class LegacyAction(
        @field:SerializedName("icon") val icon: ActionIcon,
        @field:SerializedName("title") val title: String,
        @field:SerializedName("url") val url: String
) : Serializable
