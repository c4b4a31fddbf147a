/*
 * Shows notifications through NotificationManagerCompat. present first checks that notifications
 * are enabled and registers the channel carried by the data. On Android O and later it then
 * confirms that the channel exists. If a group key is set on Android N or later, it posts a group
 * summary. Finally it posts the notification itself and reports it to the event tracker. Building
 * each notification is left to notificationHelper, and presentBlocking runs the same path for
 * callers outside coroutines.
 */
package se.dravotra.notifications

import android.app.NotificationChannel
import android.content.res.Resources
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import kotlinx.coroutines.runBlocking
import se.dravotra.tools.logging.Logger
import se.dravotra.tools.tracking.NotificationEventTracker

class NotificationPresenter(
    private val eventTracker: NotificationEventTracker,
    private val notificationManager: NotificationManagerCompat,
    private val notificationHelper: NotificationHelper,
    private val resources: Resources,
    private val logger: Logger
) {

    /**
     * Optional fields are copied only when non-null, so a null description or light color is
     * simply not set on the channel; below O the call does nothing.
     */
    fun createChannel(channelData: NotificationChannelData) {
        // Notification channels only exist from Android O
        if (supportsOreo) {
            val channel =
                NotificationChannel(
                    channelData.id, channelData.name, channelData.importance
                ).apply {
                    channelData.description?.let { description = it }
                    enableLights(channelData.enableLights)
                    channelData.lightColor?.let { lightColor = it }
                    setShowBadge(channelData.showBadge)
                    lockscreenVisibility = channelData.lockscreenVisibility
                }

            notificationManager.createNotificationChannel(channel)
        }
    }

    suspend fun present(data: NotificationData) {
        if (!notificationManager.areNotificationsEnabled()) {
            logger.info("NOTIF: Notifications not enabled - cant show notification: $data")
            return
        }

        logger.info("NOTIF: Presenting notification data: $data")

        // The channel is registered on every call before anything is posted, so the check below
        // normally finds it.
        createChannel(data.channel)

        if (supportsOreo) {
            // If registration did not take effect, the notification is logged and dropped rather
            // than posted to a missing channel.
            if (notificationManager.getNotificationChannel(data.channel.id) == null) {
                logger.error("Notification channel missing: ${data.channel.id}")
                return
            }
        }

        data.groupKey?.let {
            if (supportsNougat) {
                val summary = notificationHelper.buildNotification(data, isGroupSummary = true)
                // The summary id is the group key's hashCode, so each group reuses one summary
                // slot; for example, two notifications with key "BINGO" both update the same
                // summary.
                notificationManager.notify(it.hashCode(), summary)
            }
        }

        val notification = notificationHelper.buildNotification(data, isGroupSummary = false)
        // Posting with an id that is already shown replaces that notification.
        notificationManager.notify(data.id, notification)

        eventTracker.trackNotificationPresented(data.title)
    }

    /**
     * Blocks the calling thread until present returns.
     */
    fun presentBlocking(notificationData: NotificationData) {
        runBlocking {
            present(notificationData)
        }
    }

    companion object {
        /**
         * Evaluated once, when the companion object is first used.
         */
        private val supportsNougat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
        private val supportsOreo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }
}
