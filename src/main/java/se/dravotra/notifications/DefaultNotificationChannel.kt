/*
 * Declares a shared channel id constant and the default channel data built from it.
 */
package se.dravotra.notifications

const val CHANNEL_ID = "default_notification_channel_id"

val defaultChannel = NotificationChannelData(
    id = CHANNEL_ID,
    name = "Spelmeddelanden",
    description = "Meddelanden som rör dina pågående spel"
)
