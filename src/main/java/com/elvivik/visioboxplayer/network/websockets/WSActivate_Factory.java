/*
 * Builds WSActivate objects for Dagger. get() takes an OkHttpClient and a Gson from the providers,
 * passes them to the constructor, and then lets the members injector fill the injected fields. The
 * static create() wires the three dependencies into a new factory.
 */
package com.elvivik.visioboxplayer.network.websockets;

import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class WSActivate_Factory implements Factory<WSActivate> {
  private final MembersInjector<WSActivate> membersInjector;
  private final Provider<OkHttpClient> mOkHttpClientProvider;
  private final Provider<Gson> mGsonProvider;

  public WSActivate_Factory(
      MembersInjector<WSActivate> membersInjector,
      Provider<OkHttpClient> mOkHttpClientProvider,
      Provider<Gson> mGsonProvider) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert mOkHttpClientProvider != null;
    this.mOkHttpClientProvider = mOkHttpClientProvider;
    assert mGsonProvider != null;
    this.mGsonProvider = mGsonProvider;
  }

  @Override
  public WSActivate get() {
    WSActivate instance = new WSActivate(mOkHttpClientProvider.get(), mGsonProvider.get());
    // Field injection runs after construction, so the constructor cannot yet see any injected
    // field.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<WSActivate> create(
      MembersInjector<WSActivate> membersInjector,
      Provider<OkHttpClient> mOkHttpClientProvider,
      Provider<Gson> mGsonProvider) {
    return new WSActivate_Factory(membersInjector, mOkHttpClientProvider, mGsonProvider);
  }
}
