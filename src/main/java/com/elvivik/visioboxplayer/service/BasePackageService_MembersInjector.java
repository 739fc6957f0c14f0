/*
 * Sets BasePackageService's two @Inject fields, the schedule service (stored as settingsManager)
 * and the time service, from Dagger providers. This injector has no supertype injector to run
 * first. setPackage uses both fields, so injection must finish before it is called.
 */
package com.elvivik.visioboxplayer.service;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BasePackageService_MembersInjector implements MembersInjector<BasePackageService> {
  private final Provider<ScheduleService> settingsManagerProvider;
  private final Provider<TimeService> timeServiceProvider;

  public BasePackageService_MembersInjector(
      Provider<ScheduleService> settingsManagerProvider,
      Provider<TimeService> timeServiceProvider) {
    assert settingsManagerProvider != null;
    this.settingsManagerProvider = settingsManagerProvider;
    assert timeServiceProvider != null;
    this.timeServiceProvider = timeServiceProvider;
  }

  public static MembersInjector<BasePackageService> create(
      Provider<ScheduleService> settingsManagerProvider,
      Provider<TimeService> timeServiceProvider) {
    return new BasePackageService_MembersInjector(settingsManagerProvider, timeServiceProvider);
  }

  @Override
  public void injectMembers(BasePackageService instance) {
    // A null instance is rejected before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.settingsManager = settingsManagerProvider.get();
    instance.timeService = timeServiceProvider.get();
  }
}
