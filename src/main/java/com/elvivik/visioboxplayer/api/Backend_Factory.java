/*
 * A Dagger factory that builds a new Backend on every get(), using the Gson taken from its
 * provider at that moment.
 */
package com.elvivik.visioboxplayer.api;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Backend_Factory implements Factory<Backend> {
  private final Provider<Gson> gsonProvider;

  public Backend_Factory(Provider<Gson> gsonProvider) {
    // The assert runs only when assertions are enabled.
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Backend get() {
    return new Backend(gsonProvider.get());
  }

  public static Factory<Backend> create(Provider<Gson> gsonProvider) {
    return new Backend_Factory(gsonProvider);
  }
}
