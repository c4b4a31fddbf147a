/*
 * Serializable holder for a locally stored boolean setting, whose toggleable state starts as
 * false.
 */
package se.dravotra.api.myprofile.model

import java.io.Serializable

import se.dravotra.tools.settings.SettingsManager

data class LocalBooleanSettingModel(
    var settingsManager: SettingsManager,
    val uniqueSettingName: String,
    val title: String,
    var hasBottomDivider: Boolean
) : Serializable {
    /**
     * Declared in the body rather than the constructor, so the data-class equals, hashCode,
     * toString and copy ignore it, and copy() yields false.
     */
    var state = false
    fun toggle() {
        state = !state
    }
}
