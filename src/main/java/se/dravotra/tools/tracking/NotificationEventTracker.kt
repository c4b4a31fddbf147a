/*
 * Reports a notification being shown or paused as a Luna page view whose path is a fixed prefix
 * followed directly by the title.
 */
package se.dravotra.tools.tracking

import se.dravotra.logger.luna.LunaLogger

/** Notification events, as Luna page views. */
class NotificationEventTracker(private val lunaLogger: LunaLogger) {
    fun trackNotificationPresented(title: String) = lunaLogger.trackPageView(PRESENTED + title)

    fun trackNotificationPaused(title: String) = lunaLogger.trackPageView(PAUSED + title)

    companion object {
        const val PRESENTED = "/app/notis/visad/"
        const val PAUSED = "/app/notis/pausad/"
    }
}
