/*
 * Asks AppModule for the websocket OkHttpClient on each get(). The module keeps the first client
 * it builds, so every call returns that same object even without a scope. A null result raises
 * NullPointerException.
 */
package com.elvivik.visioboxplayer.dagger;

import okhttp3.OkHttpClient;

import dagger.internal.Factory;

public final class AppModule_ProvideWSOkHttpClientFactory implements Factory<OkHttpClient> {
  private final AppModule module;

  public AppModule_ProvideWSOkHttpClientFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    OkHttpClient provided = module.provideWSOkHttpClient();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<OkHttpClient> create(AppModule module) {
    return new AppModule_ProvideWSOkHttpClientFactory(module);
  }
}
