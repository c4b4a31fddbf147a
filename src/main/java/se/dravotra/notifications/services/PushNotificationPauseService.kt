/*
 * Runs the pause action on the IntentService worker thread. onCreate injects the handler from the
 * application's NotificationsGraph, and each non-null intent is passed to
 * PauseNotificationHandler.
 */
package se.dravotra.notifications.services

import android.app.IntentService
import android.content.Intent
import javax.inject.Inject
import se.dravotra.notifications.di.NotificationsGraph

class PushNotificationPauseService : IntentService("PushNotificationPauseService") {
    @Inject internal lateinit var impl: PauseNotificationHandler

    override fun onCreate() {
        super.onCreate()
        val notificationsGraph = applicationContext as NotificationsGraph
        notificationsGraph.dependencies.injectPauseService(this)
    }

    override fun onHandleIntent(intent: Intent?) {
        if (intent != null) {
            impl.handlePauseIntent(intent)
        }
    }

}
