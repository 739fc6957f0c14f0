/*
 * Fills the injected fields of an AppActivity for Dagger. injectMembers first hands the activity
 * to the ImmersiveAppCompatActivity injector, so inherited fields are set before mCommandManager
 * and mPackageService. It asks each provider on every call, so whether activities share one
 * CommandManager depends on how that provider is scoped.
 */
package com.elvivik.visioboxplayer;

import com.elvivik.visioboxplayer.service.CommandManager;
import com.elvivik.visioboxplayer.service.DefaultPackageService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AppActivity_MembersInjector implements MembersInjector<AppActivity> {
  private final MembersInjector<ImmersiveAppCompatActivity> supertypeInjector;

  private final Provider<CommandManager> mCommandManagerProvider;

  private final Provider<DefaultPackageService> mPackageServiceProvider;

  public AppActivity_MembersInjector(
      MembersInjector<ImmersiveAppCompatActivity> supertypeInjector,
      Provider<CommandManager> mCommandManagerProvider,
      Provider<DefaultPackageService> mPackageServiceProvider) {
    // These asserts only check their arguments when Java assertions are enabled; otherwise a null
    // argument is stored as is.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mCommandManagerProvider != null;
    this.mCommandManagerProvider = mCommandManagerProvider;
    assert mPackageServiceProvider != null;
    this.mPackageServiceProvider = mPackageServiceProvider;
  }

  @Override
  public void injectMembers(AppActivity instance) {
    // A null target fails here, before the supertype injector or any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mCommandManager = mCommandManagerProvider.get();
    instance.mPackageService = mPackageServiceProvider.get();
  }

  public static MembersInjector<AppActivity> create(
      MembersInjector<ImmersiveAppCompatActivity> supertypeInjector,
      Provider<CommandManager> mCommandManagerProvider,
      Provider<DefaultPackageService> mPackageServiceProvider) {
    return new AppActivity_MembersInjector(
        supertypeInjector, mCommandManagerProvider, mPackageServiceProvider);
  }
}
