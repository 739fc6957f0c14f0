/*
 * Dagger members injector that sets an InternetWatcher's packageService from the provider; a null
 * target throws NullPointerException.
 */
package com.elvivik.visioboxplayer.service;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InternetWatcher_MembersInjector implements MembersInjector<InternetWatcher> {
  private final Provider<DefaultPackageService> packageServiceProvider;

  public InternetWatcher_MembersInjector(Provider<DefaultPackageService> packageServiceProvider) {
    assert packageServiceProvider != null;
    this.packageServiceProvider = packageServiceProvider;
  }

  @Override
  public void injectMembers(InternetWatcher instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked on each injection, so sharing depends on the DefaultPackageService
    // scope.
    instance.packageService = packageServiceProvider.get();
  }

  public static MembersInjector<InternetWatcher> create(
      Provider<DefaultPackageService> packageServiceProvider) {
    return new InternetWatcher_MembersInjector(packageServiceProvider);
  }
}
