/*
 * Dagger module that builds NotificationManagerCompat and Resources from the graph's Context; with
 * no scope annotation, each request calls the method again.
 */
package se.dravotra.notifications.di

import android.content.Context
import android.content.res.Resources
import androidx.core.app.NotificationManagerCompat
import dagger.Module
import dagger.Provides

@Module
class NotificationsModule {
    @Provides
    fun provideNotificationManager(context: Context): NotificationManagerCompat {
        return NotificationManagerCompat.from(context)
    }

    @Provides
    fun provideResources(context: Context): Resources {
        return context.resources
    }
}
