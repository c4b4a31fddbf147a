/*
 * Holds a push message's fields as Gson deserializes them from the keys in the SerializedName
 * annotations. It also derives an integer id and a preset that is never null.
 */
package se.dravotra.notifications

import com.google.gson.annotations.SerializedName

data class PushContainer(

    @SerializedName("id")
    private var optionalId: String? = null,

    @SerializedName("title")
    val title: String? = null,

    @SerializedName("body")
    val body: String? = null,

    @SerializedName("summary")
    val summary: String? = null,

    @SerializedName("deeplink")
    val deeplink: String? = null,

    @SerializedName("channel")
    val channel: PushChannel? = null,

    @SerializedName("customChannel")
    val customChannel: NotificationChannelData? = null,

    @SerializedName("picture")
    val picture: String? = null,

    @SerializedName("preset")
    private val preset: PushPreset? = null,

    @SerializedName("actions")
    val actions: List<NotificationAction>? = null
) {

    // The given id's hash, or one derived from body, summary and picture.
    val stableId: Int
        get() = (optionalId?.hashCode() ?: run {
            // Without an id, adds the hashes of body, summary and picture, counting a missing
            // summary or picture as 0; body "a" alone gives 97. Int addition wraps on overflow,
            // and a missing body with no id throws.
            body?.hashCode()?.plus(summary?.hashCode() ?: 0)?.plus(picture?.hashCode() ?: 0)
                ?: throw IllegalArgumentException("Missing body, could not generate id")
        })

    /**
     * Falls back to PushPreset.DEFAULT when the payload had no preset.
     */
    val presetOrDefault: PushPreset
        get() = preset ?: PushPreset.DEFAULT
}
