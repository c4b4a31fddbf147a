/*
 * Reacts to the pause action of a push notification. handlePauseIntent parses the notification
 * from the intent, records the pause with the event tracker and removes the shown notification. It
 * then makes a synchronous call asking the backend to pause notifications for the token's guid and
 * customer id.
 */
package se.dravotra.notifications.services

import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import app.core.api.PauseNotificationsApi
import java.io.IOException
import se.dravotra.notifications.NotificationHelper
import se.dravotra.swagger.model.notifications.PauseMessage
import se.dravotra.tools.logging.Logger
import se.dravotra.tools.tracking.NotificationEventTracker

/**
 * Handles the pause action of a push notification: dismisses the notification and asks the
 * backend to pause push notifications for the notification's legacy token.
 */
class PauseNotificationHandler constructor(private val notificationManagerCompat: NotificationManagerCompat,
                                           private val notificationHelper: NotificationHelper,
                                           private val notificationEventTracker: NotificationEventTracker,
                                           private val pauseService: PauseNotificationsApi,
                                           private val logger: Logger) {

    fun handlePauseIntent(intent: Intent) {
        logger.debug("PushNotificationPauseService.onHandleIntent")
        val notification = notificationHelper.parseIntent(intent).first
        val token = notification?.legacyToken

        // Without both a parsed notification and its legacy token, nothing is tracked, cancelled
        // or sent.
        if (notification == null || token == null) {
            logger.error("No legacy token provided, PushNotificationPauseService need it to function")
            return
        }

        notificationEventTracker.trackNotificationPaused(notification.title)
        // Cancelling comes before the network call, so the notification disappears even if pausing
        // fails.
        notificationManagerCompat.cancel(notification.id)

        // Only IOException is caught and logged. An unsuccessful HTTP status is just logged as
        // false.
        try {
            val ok = pauseService.pauseNotifications(PauseMessage(token.guid, token.customerId)).execute().isSuccessful
            logger.debug("pauseNotifications, success: $ok")
        } catch(e : IOException) {
            logger.error("Failed to pause notifications", e)
        }

        logger.debug("PushNotificationPauseService.onHandleIntent, done")
    }
}
