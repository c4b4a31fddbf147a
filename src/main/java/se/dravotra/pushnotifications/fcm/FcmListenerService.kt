/*
 * Turns incoming Firebase Cloud Messaging data messages into shown notifications. onCreate injects
 * every field from the application component before any message arrives. onMessageReceived first
 * offers the data map to the Adobe push handler. Messages it does not claim go through
 * parseNotificationSafely, which wraps parseNotification and turns any thrown exception into a
 * logged null. Only a non-null NotificationData reaches the presenter, so a malformed message is
 * dropped without showing anything.
 */
package se.dravotra.pushnotifications.fcm

import androidx.core.content.ContextCompat
import app.core.analytics.AnalyticsTracker
import app.push.AdobePushHandler
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import se.dravotra.notifications.LegacyToken
import se.dravotra.notifications.LegacyAction
import se.dravotra.notifications.NotificationData
import se.dravotra.notifications.NotificationHelper
import se.dravotra.notifications.NotificationPresenter
import se.dravotra.pushnotifications.notification.NotificationDeletedReceiver
import se.dravotra.spelbutik.BaseApplication
import se.dravotra.tools.StringValidator
import se.dravotra.tools.logging.Logger
import se.dravotra.tur.R

/**
 * Service used for receiving push messages from Firebase Cloud Messaging. Messages are presented
 * using a stringified json message format and parsed into a presentable NotificationData object.
 */
class FcmListenerService : FirebaseMessagingService() {

    @Inject internal lateinit var logger: Logger
    @Inject internal lateinit var notificationHelper: NotificationHelper
    @Inject internal lateinit var notificationPresenter: NotificationPresenter
    @Inject internal lateinit var analyticsTracker: AnalyticsTracker
    @Inject internal lateinit var gson: Gson
    @Inject internal lateinit var adobePushHandler: AdobePushHandler

    /**
     * Catches every Exception from parsing, logs its message and returns null so the caller skips
     * presentation.
     */
    private fun parseNotificationSafely(from: String?, data: Map<String, String?>): NotificationData? {
        var notification: NotificationData? = null
        try {
            notification = parseNotification(from, data)
        } catch (e: Exception) {
            logger.error("onMessageReceived: Failed to post notification: " + e.message, e)
        }

        return notification
    }

    /**
     * Requires a sender, a title, a message and a readable legacy token, and throws
     * IllegalArgumentException when any is missing. Actions and the pause flag are optional.
     */
    private fun parseNotification(from: String?, data: Map<String, String?>): NotificationData {
        val title = data["title"]
        val message = data["message"]
        // Only the text true, in any letter case, enables the pause action. An absent or other
        // value disables it.
        val hasPauseAction = data["hasPauseAction"]?.toBoolean() ?: false
        val actions = data["actions"]
        val token = data["token"]

        if (from == null) {
            throw IllegalArgumentException("Notification from is null")
        }

        if (title == null) {
            throw IllegalArgumentException("Notification title is null")
        }

        if (message == null) {
            throw IllegalArgumentException("Notification message is null")
        }

        // A missing actions entry makes Gson return null, and unparsable JSON is logged. Both end
        // as an empty list, so bad actions never reject the notification.
        val notificationActions: List<LegacyAction> = try {
            gson.fromJson<List<LegacyAction>>(actions, object : TypeToken<List<LegacyAction>>() {}.type)
        } catch (e: Throwable) {
            logger.error("Exception: Failed to deserialize notification actions; $actions", e)
            null
        } ?: emptyList()

        var legacyToken: LegacyToken? = null

        try {
            legacyToken = gson.fromJson(token, LegacyToken::class.java)
        } catch (e: Exception) {
            // An unreadable token is reported below as a missing one
        }

        // The token must have a valid guid, a non-zero customer id and a valid url, checked in
        // that order. The first failing check decides the error, and all three of these messages
        // include the raw token JSON.
        if (legacyToken == null) {
            throw IllegalArgumentException("Failed to deserialize notification token")
        } else if (!StringValidator.isValid(legacyToken.guid)) {
            throw IllegalArgumentException("Failed to deserialize notification token guid; $token")
        } else if (legacyToken.customerId == 0) {
            throw IllegalArgumentException("Failed to deserialize notification token customerId; $token")
        } else if (!StringValidator.isValid(legacyToken.url)) {
            throw IllegalArgumentException("Failed to deserialize notification token url; $token")
        }

        // Colour and small icon come from this service's resources, and
        // NotificationDeletedReceiver is passed as the delete broadcast receiver class.
        return NotificationData
                .createLegacy(
                        from = from,
                        token = legacyToken,
                        title = title,
                        body = message,
                        color = ContextCompat.getColor(this, R.color.notification_color),
                        smallIcon = R.drawable.ic_notif_svs,
                        withPause = hasPauseAction,
                        actions = notificationActions,
                        deleteBroadcastReceiver = NotificationDeletedReceiver::class.java)
    }

    override fun onCreate() {
        super.onCreate()
        (application as BaseApplication).appComponent.inject(this)
        logger.debug("FcmListenerService.onCreate")
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val from = message.from
        val data = message.data

        logger.debug("onMessageReceived, from: $from, message data:$data")

        val notification = if(adobePushHandler.handleAdobeMessage(data)) {
            adobePushHandler.buildNotification(data)
        } else {
            parseNotificationSafely(from, data)
        }

        if (notification != null) {
            notificationPresenter.presentBlocking(notification)
        }
    }
}
