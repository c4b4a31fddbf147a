/*
 * Dagger bindings for the application: the context, preferences, the two named URL configs and the
 * start-up, URL and notification objects. Only the preferences are a singleton; every other
 * binding is built anew on each injection, so per-instance state, such as UrlHandler's host after
 * init, is not shared between injections.
 */
package app.core.di

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import androidx.core.app.NotificationManagerCompat
import app.core.api.PauseNotificationsApi
import app.core.config.UrlConfig
import app.core.push.StartUrlBuilder
import app.core.startup.StartupManager
import app.core.url.UrlHandler
import app.push.AdobePushHandler
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import javax.inject.Named
import javax.inject.Singleton
import se.dravotra.notifications.NotificationHelper
import se.dravotra.notifications.NotificationPresenter
import se.dravotra.notifications.services.PauseNotificationHandler
import se.dravotra.pushnotifications.fcm.GcmTokenStore
import se.dravotra.spelbutik.BuildConfig
import se.dravotra.tools.DeviceInfo
import se.dravotra.tools.logging.Logger
import se.dravotra.tools.tracking.NotificationEventTracker

/**
 * Open, as is provideApiUrls, so a subclass can override the API base URL.
 */
@Module
open class AppModule(private val application: Application) {

    @Provides
    fun provideContext(): Context = application

    /**
     * This name is the file that the default shared preferences use, so both read the same values.
     */
    @Provides
    @Singleton
    fun providePreferences(): SharedPreferences =
        application.getSharedPreferences(application.packageName + "_preferences", Context.MODE_PRIVATE)

    /**
     * The named qualifiers keep the two UrlConfig bindings apart: "main" feeds UrlHandler,
     * "swagger" feeds Retrofit in DataModule.
     */
    @Provides
    @Named("main")
    fun provideMainUrls(): UrlConfig = UrlConfig(BuildConfig.MAIN_URL)

    @Provides
    @Named("swagger")
    open fun provideApiUrls(): UrlConfig = UrlConfig(BuildConfig.API_URL)

    /**
     * UrlHandler needs init() before use; until then no URL counts as internal.
     */
    @Provides
    fun provideUrlHandler(@Named("main") mainUrls: UrlConfig): UrlHandler = UrlHandler(application, mainUrls)

    @Provides
    fun provideStartUrlBuilder(): StartUrlBuilder = StartUrlBuilder()

    @Provides
    fun provideStartupManager(deviceInfo: DeviceInfo, logger: Logger): StartupManager = StartupManager(deviceInfo, logger)

    /**
     * The token store reads and writes the singleton preferences.
     */
    @Provides
    fun provideGcmTokenStore(preferences: SharedPreferences): GcmTokenStore = GcmTokenStore(preferences)

    /** On the application, which the notification processors take as their NotificationsGraph. */
    @Provides
    fun provideNotificationHelper(manager: NotificationManagerCompat, logger: Logger): NotificationHelper =
        NotificationHelper(application, manager, logger)

    @Provides
    fun provideNotificationPresenter(
        tracker: NotificationEventTracker, manager: NotificationManagerCompat, helper: NotificationHelper,
        resources: Resources, logger: Logger
    ): NotificationPresenter = NotificationPresenter(tracker, manager, helper, resources, logger)

    @Provides
    fun provideAdobePushHandler(gson: Gson, resources: Resources, logger: Logger): AdobePushHandler =
        AdobePushHandler(gson, resources, logger)

    /**
     * The pause handler calls PauseNotificationsApi, which ServiceModule builds from the shared
     * Retrofit.
     */
    @Provides
    fun providePauseNotificationHandler(
        manager: NotificationManagerCompat, helper: NotificationHelper, tracker: NotificationEventTracker,
        api: PauseNotificationsApi, logger: Logger
    ): PauseNotificationHandler = PauseNotificationHandler(manager, helper, tracker, api, logger)
}
