/*
 * Dagger members injector for VastClient: injectMembers takes a VastCache from the held provider
 * and writes it into the instance's package-private vastCache field, and rejects a null instance
 * with NullPointerException. create only wraps the provider in a new injector.
 */
package com.elvivik.visioboxplayer.service;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VastClient_MembersInjector implements MembersInjector<VastClient> {
  private final Provider<VastCache> vastCacheProvider;

  public VastClient_MembersInjector(
      Provider<VastCache> vastCacheProvider) {
    assert vastCacheProvider != null;
    this.vastCacheProvider = vastCacheProvider;
  }

  public static MembersInjector<VastClient> create(
      Provider<VastCache> vastCacheProvider) {
    return new VastClient_MembersInjector(vastCacheProvider);
  }

  @Override
  public void injectMembers(VastClient instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.vastCache = vastCacheProvider.get();
  }
}
