/*
 * Builds Android notifications from NotificationData and handles the intents that come back when
 * an action button is tapped. buildNotification first runs an optional processor, then renders the
 * title, body and summary as HTML and downloads an optional picture on the IO dispatcher. It then
 * attaches content, delete and action PendingIntents, each of which carries the NotificationData
 * as the "extra_notification_data" extra. On the way back, handleIntent reads that extra plus
 * "extra_notification_action" and cancels the notification by its id if the action asks to be
 * dismissed on click.
 */
package se.dravotra.notifications

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.text.Spanned
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.text.HtmlCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import se.dravotra.tools.logging.Logger
import java.net.URL

class NotificationHelper(private val context: Context, private val notificationManagerCompat: NotificationManagerCompat, private val logger: Logger) {
    /**
     * Returns null in two cases: the URL fails to parse (the stream is then null, and decoding a
     * null stream yields null), or opening or decoding throws (which is logged). The network read
     * runs on the IO dispatcher.
     */
    private suspend fun getPicture(url: String): Bitmap? {
        return withContext(Dispatchers.IO) {
            try {
                parseUrl(url)?.openStream().use {
                    BitmapFactory.decodeStream(it)
                }
            } catch (e: Exception) {
                logger.error("Failed to open url for getPicture", e)
                null
            }
        }
    }

    fun handleIntent(intent: Intent) {
        val (notificationData, notificationAction) = parseIntent(intent)
        handleNotification(notificationData, notificationAction)
    }

    fun parseIntent(intent: Intent): Pair<NotificationData?, NotificationAction?> {
        // A missing extra casts to null instead of throwing because the target types are nullable,
        // but an extra of another type would throw ClassCastException.
        val notificationData = intent.getSerializableExtra("extra_notification_data") as NotificationData?
        val notificationAction = intent.getSerializableExtra("extra_notification_action") as NotificationAction?
        return Pair(notificationData, notificationAction)
    }

    fun handleNotification(notificationData: NotificationData?, notificationAction: NotificationAction?) {
        logger.debug("NOTIF: HandleNotification: $notificationData\nAction: $notificationAction")
        if (notificationData == null || notificationAction == null) {
            return // invalid parameters received
        }

        // Writing true == treats a null dismissOnClick as false. The id passed to cancel must be
        // the one the notification was posted with for this to remove it.
        if (true == notificationAction.dismissOnClick) {
            notificationManagerCompat.cancel(notificationData.id)
        }
    }

    suspend fun buildNotification(notificationData: NotificationData, isGroupSummary: Boolean): Notification {
        return withContext(Dispatchers.Default) {
            // A new processor instance is created on every build and runs before any field below
            // is read, so whatever it changes on notificationData is used by the rest of this
            // build.
            notificationData.notificationsProcessor?.newInstance()?.process(context, notificationData)

            val launchIntent = buildLaunchIntent(notificationData)
            val defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val spannedTitle = toSpanned(notificationData.title)
            val spannedMessage = toSpanned(notificationData.htmlBody)
            val spannedSummary = toSpanned(notificationData.summary)
            val picture = notificationData.picture?.let { getPicture(it) }
            // The bundled bigIcon resource takes precedence, and the downloaded picture is used as
            // the large icon only when that resource is absent or fails to decode.
            val largeIcon = loadLargeIcon(notificationData) ?: picture
            // When a picture exists, the expanded view shows the image instead of the full body,
            // while the collapsed view still shows the body as content text.
            val style = if (picture != null) {
                NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(spannedSummary)
            } else {
                NotificationCompat.BigTextStyle().bigText(spannedMessage).setSummaryText(spannedSummary)
            }
            val builder = NotificationCompat.Builder(context, notificationData.channel.id)
                    .setAutoCancel(true)
                    .setStyle(style)
                    .setSmallIcon(notificationData.smallIcon)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setLargeIcon(largeIcon)
                    .setColor(notificationData.color)
                    .setSound(defaultSound)
                    .setContentTitle(spannedTitle)
                    .setContentText(spannedMessage)
                    .setContentIntent(launchIntent)
                    .setGroup(notificationData.groupKey)
                    .setGroupSummary(isGroupSummary)
            // The delete intent is optional; without a configured receiver, dismissing the
            // notification sends nothing.
            val deleteIntent = buildDeleteIntent(notificationData)
            if (deleteIntent != null) {
                builder.setDeleteIntent(deleteIntent)
            }

            addActions(builder, notificationData, notificationData.actions)
            builder.build()
        }
    }

    private fun buildDeleteIntent(notificationData: NotificationData): PendingIntent? {
        val deleteBroadcastReceiver = notificationData.deleteBroadcastReceiver ?: return null
        return Intent("se.dravotra.notification.ACTION_DELETED").apply {
            putExtra("extra_notification_data", notificationData)
            // The explicit component limits delivery to the receiver class inside this app's own
            // package.
            component = ComponentName(context.packageName, deleteBroadcastReceiver.name)
        }.let { intent ->
            val requestCode = notificationData.id
            // The request code is the notification id, so notifications with different ids get
            // separate PendingIntents. FLAG_ONE_SHOT lets each one fire only once.
            return@let PendingIntent.getBroadcast(context, requestCode, intent, withImmutableFlag(PendingIntent.FLAG_ONE_SHOT))
        }
    }

    private fun buildLaunchIntent(notificationData: NotificationData): PendingIntent {
        val packageName = context.packageName
        val launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)?.apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            putExtra("extra_notification_data", notificationData)
            action = "$packageName.ACTION_NOTIFICATION"
        }

        // Using the data's hashCode as the request code keeps differing notifications from sharing
        // one PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras when the codes match.
        val requestCode = notificationData.hashCode()
        return PendingIntent.getActivity(context, requestCode, launchIntent, withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT))
    }

    private fun loadLargeIcon(notificationData: NotificationData) =
            notificationData.bigIcon?.let {
                try {
                    // RGB_565 uses 2 bytes per pixel and drops transparency, which halves memory
                    // compared with ARGB_8888.
                    val options = BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.RGB_565 }
                    BitmapFactory.decodeResource(context.resources, it, options)
                } catch (e: Exception) {
                    null
                }
            }

    private fun addActions(builder: NotificationCompat.Builder, notificationData: NotificationData, actions: List<NotificationAction>) {
        actions.forEach {
            val pendingIntent = buildActionIntent(notificationData, it)
            builder.addAction(it.getIconResId(), it.title, pendingIntent)
        }
    }

    private fun buildActionIntent(notificationData: NotificationData, action: NotificationAction): PendingIntent? {
        val intent = createActionIntent(notificationData, action)
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // Combining the id with the URL separates the actions of one notification. For
            // example, id 7 with URL "a" hashes "7a". Two actions with the same URL, or two null
            // URLs (both "7null"), share a request code.
            val requestCode = (notificationData.id.toString() + action.url).hashCode()
            // Service targets are started with getService as one-shot intents. Every other target,
            // including the launcher fallback, opens an activity.
            return if (null != action.intentTargetClass && Service::class.java.isAssignableFrom(action.intentTargetClass)) {
                PendingIntent.getService(context, requestCode, intent, withImmutableFlag(PendingIntent.FLAG_ONE_SHOT))
            } else {
                PendingIntent.getActivity(context, requestCode, intent, withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT))
            }
        }
        return null
    }

    private fun createActionIntent(notificationData: NotificationData, action: NotificationAction): Intent? {
        // Without a target class, the action opens the app's launch activity. If the package has
        // none, the intent is null and buildActionIntent returns null for that button.
        val intent: Intent? = if (null != action.intentTargetClass) {
            Intent(context, action.intentTargetClass)
        } else {
            context.packageManager.getLaunchIntentForPackage(context.packageName)
        }
        intent?.apply {
            putExtra("extra_notification_data", notificationData)
            putExtra("extra_notification_action", action)
        }
        return intent
    }

    private fun parseUrl(url: String): URL? {
        return try {
            URL(url)
        } catch (e: Exception) {
            logger.warning("NotificationHelper could not parse url: $url", e)
            null
        }
    }

    /**
     * The title, body and summary all pass through here, so any text containing markup characters
     * such as < or & is interpreted as HTML.
     */
    private fun toSpanned(htmlText: String): Spanned {
        return HtmlCompat.fromHtml(htmlText, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
