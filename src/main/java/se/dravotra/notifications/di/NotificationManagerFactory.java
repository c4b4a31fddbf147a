package se.dravotra.notifications.di;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NotificationManagerFactory implements Provider {
  /**
   * Delegates to the module and throws a NullPointerException if the module returns null.
   */
  public static NotificationManagerCompat provideNotificationManager(
      NotificationsModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideNotificationManager(context));
  }
}
