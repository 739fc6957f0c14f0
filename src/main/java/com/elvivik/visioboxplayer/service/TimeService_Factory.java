/*
 * Dagger factory that builds a TimeService from an Entrypoint supplied by its provider. Each get()
 * queries the provider and constructs a new TimeService. Whether one instance is shared between
 * its users depends on the scoping applied where this factory is wired.
 */
package com.elvivik.visioboxplayer.service;

import com.elvivik.visioboxplayer.api.Entrypoint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TimeService_Factory implements Factory<TimeService> {
  private final Provider<Entrypoint> mEntrypointProvider;

  public TimeService_Factory(Provider<Entrypoint> mEntrypointProvider) {
    assert mEntrypointProvider != null;
    this.mEntrypointProvider = mEntrypointProvider;
  }

  @Override
  public TimeService get() {
    return new TimeService(mEntrypointProvider.get());
  }

  public static Factory<TimeService> create(Provider<Entrypoint> mEntrypointProvider) {
    return new TimeService_Factory(mEntrypointProvider);
  }
}
