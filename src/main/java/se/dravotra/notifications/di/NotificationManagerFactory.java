/*
 * Provider that builds a NotificationManagerCompat by asking NotificationsModule, with a Context
 * fetched from the context provider on each get call. The static provideNotificationManager does
 * the same for callers that already hold a module and a context. Through Dagger's Preconditions, a
 * null result from the module becomes a NullPointerException.
 */
package se.dravotra.notifications.di;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NotificationManagerFactory implements Provider {
  private final Provider<Context> contextProvider;

  private final NotificationsModule module;

  public NotificationManagerFactory(NotificationsModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationManagerCompat get() {
    return provideNotificationManager(module, contextProvider.get());
  }

  public static NotificationManagerCompat provideNotificationManager(
      NotificationsModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideNotificationManager(context));
  }

  public static NotificationManagerFactory create(NotificationsModule module,
      Provider<Context> contextProvider) {
    return new NotificationManagerFactory(module, contextProvider);
  }
}
