/*
 * Dagger factory for InternetWatcher. Each get constructs a watcher with an Entrypoint from the
 * provider, then runs the members injector so its packageService field is set before the watcher
 * is returned.
 */
package com.elvivik.visioboxplayer.service;

import com.elvivik.visioboxplayer.api.Entrypoint;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class InternetWatcher_Factory implements Factory<InternetWatcher> {
  private final MembersInjector<InternetWatcher> membersInjector;
  private final Provider<Entrypoint> entrypointProvider;

  public InternetWatcher_Factory(
      MembersInjector<InternetWatcher> membersInjector, Provider<Entrypoint> entrypointProvider) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert entrypointProvider != null;
    this.entrypointProvider = entrypointProvider;
  }

  @Override
  public InternetWatcher get() {
    // Constructor injection happens first, so packageService is still unset inside the
    // constructor.
    InternetWatcher watcher = new InternetWatcher(entrypointProvider.get());
    membersInjector.injectMembers(watcher);
    return watcher;
  }

  public static Factory<InternetWatcher> create(
      MembersInjector<InternetWatcher> membersInjector, Provider<Entrypoint> entrypointProvider) {
    return new InternetWatcher_Factory(membersInjector, entrypointProvider);
  }
}
