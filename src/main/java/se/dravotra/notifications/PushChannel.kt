/*
 * Maps the channel names Gson reads from payloads ("default", "campaign", "service") to enum
 * values. Each value turns into NotificationChannelData whose id equals that name and whose name
 * and description come from string resources.
 */
package se.dravotra.notifications

import android.content.res.Resources
import com.google.gson.annotations.SerializedName

enum class PushChannel {
    @SerializedName("default") DEFAULT,
    @SerializedName("campaign") CAMPAIGN,
    @SerializedName("service") SERVICE;

    /**
     * Builds a new data object on each call. The resources decide the localized texts, but the ids
     * stay fixed, so the same channel is reused across locales. The "default" id here is a
     * different string from CHANNEL_ID, so the two are separate channels.
     */
    fun asChannel(resources: Resources): NotificationChannelData {
        return when (this) {
            DEFAULT -> NotificationChannelData(
                id = "default",
                name = resources.getString(R.string.notification_channel_name_default),
                description = resources.getString(R.string.channel_default_description)
            )
            CAMPAIGN -> NotificationChannelData(
                id = "campaign",
                name = resources.getString(R.string.notification_channel_name_campaign),
                description = resources.getString(R.string.channel_campaign_description)
            )
            SERVICE -> NotificationChannelData(
                id = "service",
                name = resources.getString(R.string.notification_channel_name_service),
                description = resources.getString(R.string.channel_service_description)
            )
        }
    }
}
