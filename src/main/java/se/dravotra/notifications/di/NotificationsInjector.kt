/*
 * Members-injection entry points: each method fills the @Inject fields of the instance it
 * receives. Callers must invoke it before touching those fields, as
 * NotificationPermissionController does in init and SportJackpotNotificationProcessor does at the
 * start of process.
 */
package se.dravotra.notifications.di

import se.dravotra.notifications.NotificationPermissionController
import se.dravotra.notifications.NotificationPublisher
import se.dravotra.notifications.injectors.SportJackpotNotificationProcessor
import se.dravotra.notifications.injectors.SportPromoNotificationsProcessor
import se.dravotra.notifications.services.PushNotificationPauseService

interface NotificationsInjector {
    fun injectPermissionController(permissionController: NotificationPermissionController)
    fun injectPushNotificationHandler(handler: SportPromoNotificationsProcessor)
    fun injectPublisher(publisher: NotificationPublisher)
    fun injectPauseService(pauseService: PushNotificationPauseService)
    fun injectSportJackpotProcessor(sportJackpotProcessor: SportJackpotNotificationProcessor)
}
