/*
 * Provides the Luna logger on the component's singleton OkHttpClient, so its posts share that
 * client's interceptor and cookie jar; the base URL is given when the module is built.
 */
package se.dravotra.logger.luna.di

import android.app.Application
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import okhttp3.OkHttpClient
import se.dravotra.logger.luna.LunaLogger

@Module
class LunaModule(@Suppress("UNUSED_PARAMETER") application: Application, private val baseUrl: String) {

    /** One logger, so that its session and facts are shared. */
    @Provides
    @Singleton
    fun provideLunaLogger(client: OkHttpClient): LunaLogger = LunaLogger(baseUrl, client)
}
