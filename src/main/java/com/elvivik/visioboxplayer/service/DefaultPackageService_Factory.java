/*
 * Dagger factory for DefaultPackageService. Each get constructs a service with a Gson from the
 * provider and then runs the members injector, so the base-class and own injected fields are set
 * before the instance is returned.
 */
package com.elvivik.visioboxplayer.service;

import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class DefaultPackageService_Factory implements Factory<DefaultPackageService> {
  private final MembersInjector<DefaultPackageService> membersInjector;
  private final Provider<Gson> gsonProvider;

  public DefaultPackageService_Factory(
      MembersInjector<DefaultPackageService> membersInjector, Provider<Gson> gsonProvider) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public DefaultPackageService get() {
    // Construction comes before injection, so the constructor must not rely on injected fields.
    DefaultPackageService service = new DefaultPackageService(gsonProvider.get());
    membersInjector.injectMembers(service);
    return service;
  }

  public static Factory<DefaultPackageService> create(
      MembersInjector<DefaultPackageService> membersInjector, Provider<Gson> gsonProvider) {
    return new DefaultPackageService_Factory(membersInjector, gsonProvider);
  }
}
