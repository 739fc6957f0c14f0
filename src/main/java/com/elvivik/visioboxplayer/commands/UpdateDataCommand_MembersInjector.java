/*
 * Dagger members injector for UpdateDataCommand: it fills the inherited BaseCommand fields first,
 * then sets the package service field from its provider on each injection.
 */
package com.elvivik.visioboxplayer.commands;

import com.elvivik.visioboxplayer.service.DefaultPackageService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UpdateDataCommand_MembersInjector implements MembersInjector<UpdateDataCommand> {
  private final MembersInjector<BaseCommand> supertypeInjector;
  private final Provider<DefaultPackageService> mPackageSeviceProvider;

  public UpdateDataCommand_MembersInjector(
      MembersInjector<BaseCommand> supertypeInjector,
      Provider<DefaultPackageService> mPackageSeviceProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mPackageSeviceProvider != null;
    this.mPackageSeviceProvider = mPackageSeviceProvider;
  }

  public static MembersInjector<UpdateDataCommand> create(
      MembersInjector<BaseCommand> supertypeInjector,
      Provider<DefaultPackageService> mPackageSeviceProvider) {
    return new UpdateDataCommand_MembersInjector(supertypeInjector, mPackageSeviceProvider);
  }

  @Override
  public void injectMembers(UpdateDataCommand instance) {
    // A null target fails before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base injector runs first, so inherited fields are set before this class's own field.
    supertypeInjector.injectMembers(instance);
    instance.packageService = mPackageSeviceProvider.get();
  }
}
