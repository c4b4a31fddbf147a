/*
 * Serializable holder for a link setting's title, description and flags; isEnabled defaults to
 * true when omitted.
 */
package se.dravotra.api.myprofile.model

import java.io.Serializable

data class LinkSettingModel(
    val title: String,
    val description: String,
    var isActive: Boolean,
    var hasBottomDivider: Boolean,
    var isEnabled: Boolean = true
) : Serializable
