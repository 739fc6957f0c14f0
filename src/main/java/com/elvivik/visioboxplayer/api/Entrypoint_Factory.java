/*
 * A Dagger factory that builds a new Entrypoint on every get(), passing the SharedPreferences the
 * provider returns at that call.
 */
package com.elvivik.visioboxplayer.api;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Entrypoint_Factory implements Factory<Entrypoint> {
  private final Provider<SharedPreferences> preferencesProvider;

  public Entrypoint_Factory(Provider<SharedPreferences> preferencesProvider) {
    // The assert runs only when assertions are enabled.
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public Entrypoint get() {
    return new Entrypoint(preferencesProvider.get());
  }

  public static Factory<Entrypoint> create(Provider<SharedPreferences> preferencesProvider) {
    return new Entrypoint_Factory(preferencesProvider);
  }
}
