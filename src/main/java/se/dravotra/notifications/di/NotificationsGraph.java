/*
 * Interface whose implementer hands out the NotificationsInjector through getDependencies.
 */
package se.dravotra.notifications.di;

public interface NotificationsGraph {
    NotificationsInjector getDependencies();
}
