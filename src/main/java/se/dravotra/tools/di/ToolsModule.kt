/*
 * Dagger bindings for shared helpers: logging, device and connection info, colour and URL
 * utilities, formatters, content mapping and tracking. Only Logger is a singleton; every other
 * binding is built anew on each injection.
 */
package se.dravotra.tools.di

import android.content.Context
import android.content.res.Configuration
import app.content.mapping.JackpotFormatter
import app.content.mapping.NewsContentMapper
import app.core.analytics.AnalyticsTracker
import dagger.Module
import dagger.Provides
import java.util.Locale
import javax.inject.Singleton
import se.dravotra.logger.luna.LunaLogger
import se.dravotra.tools.ConnectionInfo
import se.dravotra.tools.DeviceInfo
import se.dravotra.tools.color.ColorUtils
import se.dravotra.tools.formatting.CurrencyFormatter
import se.dravotra.tools.formatting.DateTimeFormatter
import se.dravotra.tools.logging.Logger
import se.dravotra.tools.statusbar.StatusBarColorAnimator
import se.dravotra.tools.tracking.NotificationEventTracker
import se.dravotra.tools.url.UrlValidator

@Module
class ToolsModule {
    @Provides
    @Singleton
    fun provideLogger(): Logger = Logger()

    @Provides
    fun provideConnectionInfo(context: Context): ConnectionInfo = ConnectionInfo(context)

    /**
     * The same two screen-layout sizes that LunaLogger passes to its own DeviceInfo.
     */
    @Provides
    fun provideDeviceInfo(context: Context): DeviceInfo =
        DeviceInfo(context, Configuration.SCREENLAYOUT_SIZE_NORMAL, Configuration.SCREENLAYOUT_SIZE_LARGE)

    @Provides
    fun provideColorUtils(): ColorUtils = ColorUtils()

    @Provides
    fun provideUrlValidator(): UrlValidator = UrlValidator()

    @Provides
    fun provideStatusBarColorAnimator(): StatusBarColorAnimator = StatusBarColorAnimator()

    /**
     * Currency is always formatted for the Swedish locale, whatever the device locale, and
     * JackpotFormatter gets this formatter.
     */
    @Provides
    fun provideCurrencyFormatter(): CurrencyFormatter = CurrencyFormatter(Locale("sv", "SE"))

    @Provides
    fun provideDateTimeFormatter(): DateTimeFormatter = DateTimeFormatter()

    @Provides
    fun provideJackpotFormatter(formatter: CurrencyFormatter): JackpotFormatter = JackpotFormatter(formatter)

    @Provides
    fun provideNewsContentMapper(): NewsContentMapper = NewsContentMapper()

    /**
     * The tracker is built on the singleton LunaLogger from LunaModule, so notification events
     * share its session and facts.
     */
    @Provides
    fun provideNotificationEventTracker(lunaLogger: LunaLogger): NotificationEventTracker =
        NotificationEventTracker(lunaLogger)

    /**
     * Each injection gets its own AnalyticsTracker.
     */
    @Provides
    fun provideAnalyticsTracker(): AnalyticsTracker = AnalyticsTracker()
}
