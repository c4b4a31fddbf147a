/*
 * Creates the Retrofit proxies for the draw, content and pause APIs from the singleton Retrofit;
 * the bindings are unscoped, so each injection gets a fresh proxy over the same client.
 */
package app.core.di

import app.core.api.ContentApi
import app.core.api.DrawApi
import app.core.api.PauseNotificationsApi
import dagger.Module
import dagger.Provides
import retrofit2.Retrofit

@Module
class ServiceModule {
    @Provides
    fun provideDrawApi(retrofit: Retrofit): DrawApi = retrofit.create(DrawApi::class.java)

    @Provides
    fun provideContentApi(retrofit: Retrofit): ContentApi = retrofit.create(ContentApi::class.java)

    @Provides
    fun providePauseNotificationsApi(retrofit: Retrofit): PauseNotificationsApi =
        retrofit.create(PauseNotificationsApi::class.java)
}
