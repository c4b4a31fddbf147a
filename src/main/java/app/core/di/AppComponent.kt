/*
 * Singleton component over the app, data, service, tools, Luna and notifications modules, so each
 * @Singleton binding, such as the shared OkHttpClient, exists once per component.
 */
package app.core.di

import dagger.Component
import javax.inject.Singleton
import se.dravotra.logger.luna.di.LunaInjector
import se.dravotra.logger.luna.di.LunaModule
import se.dravotra.notifications.di.NotificationsInjector
import se.dravotra.notifications.di.NotificationsModule
import se.dravotra.pushnotifications.fcm.FcmListenerService
import se.dravotra.pushnotifications.notification.NotificationDeletedReceiver
import se.dravotra.spelbutik.MainHybridActivity
import se.dravotra.tools.di.ToolsModule

/** The app's graph: BaseApplication builds it, and the classes that Android creates inject from it. */
@Singleton
@Component(
    modules = [AppModule::class, LunaModule::class, ToolsModule::class, DataModule::class, ServiceModule::class,
        NotificationsModule::class]
)
/**
 * By extending both injector interfaces, the same component instance is the injector that the Luna
 * and notifications code receive.
 */
interface AppComponent : NotificationsInjector, LunaInjector {
    fun inject(activity: MainHybridActivity)
    fun inject(service: FcmListenerService)
    fun inject(receiver: NotificationDeletedReceiver)
}
