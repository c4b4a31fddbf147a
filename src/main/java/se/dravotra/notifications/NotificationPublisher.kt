/*
 * Receives broadcasts that carry a serialized NotificationData inside a bundle extra and hands it
 * to NotificationPresenter. The presenter is field-injected from the application's
 * NotificationsGraph at the start of onReceive, so it cannot be read before that call.
 */
package se.dravotra.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import se.dravotra.notifications.di.NotificationsGraph

class NotificationPublisher : BroadcastReceiver() {

    @Inject
    lateinit var notificationPresenter: NotificationPresenter

    override fun onReceive(context: Context, intent: Intent) {
        // The cast throws ClassCastException if the application does not implement
        // NotificationsGraph.
        val appComponent = context.applicationContext as NotificationsGraph
        appComponent.dependencies.injectPublisher(this)

        // A missing bundle, or a payload of another type, is silently ignored.
        val bundle = intent.getBundleExtra(NOTIFICATION_BUNDLE)

        (bundle?.getSerializable(NOTIFICATION_DATA) as? NotificationData)?.let {
            // Blocks the receiver until presenting finishes.
            runBlocking {
                notificationPresenter.present(it)
            }
        }
    }

    companion object {
        private const val NOTIFICATION_BUNDLE = "publisher_notification_bundle"
        private const val NOTIFICATION_DATA = "publisher_notification_data"
    }
}
