/*
 * Application entry point that starts the Adobe Mobile SDK and builds the Dagger component used to
 * inject other classes, such as the notification receivers. The same component is returned as both
 * the Luna injector and the notifications injector. Those graphs only work after onCreate has
 * assigned it.
 */
package se.dravotra.spelbutik

import android.app.Application
import android.util.Log

import com.adobe.marketing.mobile.CampaignClassic
import com.adobe.marketing.mobile.Identity
import com.adobe.marketing.mobile.InvalidInitException
import com.adobe.marketing.mobile.LoggingMode
import com.adobe.marketing.mobile.MobileCore
import com.adobe.marketing.mobile.Signal
import com.adobe.marketing.mobile.UserProfile

import app.core.di.AppComponent
import app.core.di.AppModule
import app.core.di.DaggerAppComponent
import app.core.di.DataModule
import app.core.di.ServiceModule

import se.dravotra.logger.luna.di.LunaGraph
import se.dravotra.logger.luna.di.LunaInjector
import se.dravotra.logger.luna.di.LunaModule
import se.dravotra.notifications.di.NotificationsGraph
import se.dravotra.notifications.di.NotificationsInjector
import se.dravotra.tools.di.ToolsModule
import se.dravotra.tur.R

class BaseApplication : Application(), LunaGraph, NotificationsGraph {
    /**
     * Lateinit and assigned only in onCreate, so reading it earlier throws. The private setter
     * means only this class can replace it.
     */
    lateinit var appComponent: AppComponent
        private set

    override fun lunaInjector(): LunaInjector {
        return appComponent
    }

    override fun getDependencies(): NotificationsInjector = appComponent
    override fun onCreate() {
        super.onCreate()
        // Runs before the component is built, so the SDK setup cannot rely on anything injected.
        initCampaignSdk()
        appComponent = DaggerAppComponent.builder()
                .appModule(AppModule(this))
                .lunaModule(LunaModule(this, BuildConfig.LUNA_URL))
                .toolsModule(ToolsModule())
                .dataModule(DataModule())
                .serviceModule(ServiceModule())
                .build()
    }

    private fun initCampaignSdk() {
        MobileCore.setApplication(this)
        MobileCore.setLogLevel(LoggingMode.ERROR)

        // If any registration throws InvalidInitException, the remaining registrations and the
        // start call are skipped. The failure is only logged and the application keeps starting.
        try {
            CampaignClassic.registerExtension()
            UserProfile.registerExtension()
            Identity.registerExtension()
            Signal.registerExtension()
            // The callback runs once the SDK has started, and only then is the launch app ID
            // applied.
            MobileCore.start { configureCampaignLaunch(it) }
        } catch (e: InvalidInitException) {
            Log.e(BaseApplication::class.java.simpleName, "Failed to configure adobe campaign SDK", e)
        }
    }

    /**
     * The argument o is never read. The app ID always comes from the string resource.
     */
    private fun configureCampaignLaunch(o: Any?) {
        MobileCore.configureWithAppID(getString(R.string.prod_campaign_launch_id))
    }
}
