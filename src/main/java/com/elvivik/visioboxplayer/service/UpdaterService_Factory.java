/*
 * Dagger factory for UpdaterService: each get() takes a Gson from the held provider and passes it
 * to a new UpdaterService, so the provider decides whether that Gson is shared or fresh.
 */
package com.elvivik.visioboxplayer.service;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpdaterService_Factory implements Factory<UpdaterService> {
  private final Provider<Gson> mGsonProvider;

  public UpdaterService_Factory(Provider<Gson> mGsonProvider) {
    assert mGsonProvider != null;
    this.mGsonProvider = mGsonProvider;
  }

  @Override
  public UpdaterService get() {
    return new UpdaterService(mGsonProvider.get());
  }

  public static Factory<UpdaterService> create(Provider<Gson> mGsonProvider) {
    return new UpdaterService_Factory(mGsonProvider);
  }
}
