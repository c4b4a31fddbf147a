/*
 * Provider that asks NotificationsModule for Resources, passing a Context fetched from the context
 * provider on every get call rather than once. provideResources is the shared static path, and a
 * null from the module fails there with a NullPointerException from Dagger's Preconditions.
 */
package se.dravotra.notifications.di;

import android.content.Context;
import android.content.res.Resources;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ResourcesFactory implements Provider {
  private final Provider<Context> contextProvider;

  private final NotificationsModule module;

  public ResourcesFactory(NotificationsModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Resources get() {
    return provideResources(module, contextProvider.get());
  }

  public static Resources provideResources(NotificationsModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideResources(context));
  }

  public static ResourcesFactory create(NotificationsModule module,
      Provider<Context> contextProvider) {
    return new ResourcesFactory(module, contextProvider);
  }
}
