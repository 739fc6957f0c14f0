/*
 * Dagger factory that builds a DataPlaylistManager around a Gson from its provider. Each get()
 * asks the provider again and constructs a new manager. There is no field injection step.
 */
package com.elvivik.visioboxplayer.service;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataPlaylistManager_Factory implements Factory<DataPlaylistManager> {
  private final Provider<Gson> mGsonProvider;

  public DataPlaylistManager_Factory(Provider<Gson> mGsonProvider) {
    assert mGsonProvider != null;
    this.mGsonProvider = mGsonProvider;
  }

  @Override
  public DataPlaylistManager get() {
    return new DataPlaylistManager(mGsonProvider.get());
  }

  public static Factory<DataPlaylistManager> create(Provider<Gson> mGsonProvider) {
    return new DataPlaylistManager_Factory(mGsonProvider);
  }
}
