/*
 * Static setters that each write one package-visible dependency field of a given
 * NotificationPermissionController and touch nothing else. The calls are independent, so they can
 * run in any order, and a field that no call sets keeps its existing value.
 */
package se.dravotra.notifications;

import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;

import se.dravotra.tools.logging.Logger;

public final class NotificationComponentInjector {
  public static void injectNotificationManager(NotificationPermissionController instance,
      NotificationManagerCompat manager) {
    instance.notificationManagerCompat = manager;
  }

  public static void injectPreferences(NotificationPermissionController instance,
      SharedPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectPresenter(NotificationPermissionController instance,
      NotificationPresenter presenter) {
    instance.notificationPresenter = presenter;
  }

  public static void injectLogger(NotificationPermissionController instance, Logger logger) {
    instance.logger = logger;
  }
}
