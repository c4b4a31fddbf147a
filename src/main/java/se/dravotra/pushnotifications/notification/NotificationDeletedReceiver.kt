/*
 * Records a notification dismissal as a page view when the system sends a delete broadcast.
 * onReceive first injects all three fields from the application's component and only then calls
 * reportDismissal; the lateinit fields would throw if used before that.
 */
package se.dravotra.pushnotifications.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import javax.inject.Inject

import se.dravotra.logger.luna.LunaLogger
import se.dravotra.notifications.NotificationHelper
import se.dravotra.spelbutik.BaseApplication
import se.dravotra.tools.logging.Logger
import se.dravotra.tur.R

class NotificationDeletedReceiver : BroadcastReceiver() {
    @Inject
    lateinit var luna: LunaLogger
    @Inject
    lateinit var logger: Logger
    @Inject
    lateinit var notificationHelper: NotificationHelper

    fun reportDismissal(context: Context, intent: Intent) {
        val notificationData = notificationHelper.parseIntent(intent).first

        val title = notificationData?.title

        // The page name is the dismiss string resource with the title appended directly, with no
        // separator. A missing parse result or a null title only logs an info line and records no
        // page view.
        if (title != null) {
            luna.trackPageView(context.getString(R.string.luna_pageview_notification_dismiss) + title)
        } else
            logger.info("No title set in notification delete intent")
    }

    override fun onReceive(context: Context, intent: Intent) {
        (context.applicationContext as BaseApplication)
                .appComponent.inject(this)
        reportDismissal(context, intent)
    }
}
