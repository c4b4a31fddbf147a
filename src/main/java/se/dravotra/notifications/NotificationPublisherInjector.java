/*
 * Static setter that writes a NotificationPresenter into the presenter field of a given
 * NotificationPublisher.
 */
package se.dravotra.notifications;

public final class NotificationPublisherInjector {
  public static void injectPresenter(NotificationPublisher instance,
      NotificationPresenter presenter) {
    instance.notificationPresenter = presenter;
  }
}
