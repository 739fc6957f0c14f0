/*
 * Fills the injected fields of a DefaultPlayer for Dagger. injectMembers rejects a null target. It
 * then lets the BasePlayer injector set the inherited fields before setting packageService from
 * its provider, which is asked again on every injection.
 */
package com.elvivik.visioboxplayer;

import com.elvivik.visioboxplayer.components.views.BasePlayer;
import com.elvivik.visioboxplayer.service.DefaultPackageService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DefaultPlayer_MembersInjector implements MembersInjector<DefaultPlayer> {
  private final MembersInjector<BasePlayer> supertypeInjector;

  private final Provider<DefaultPackageService> packageServiceProvider;

  public DefaultPlayer_MembersInjector(
      MembersInjector<BasePlayer> supertypeInjector,
      Provider<DefaultPackageService> packageServiceProvider) {
    // The asserts only run when Java assertions are enabled; when they are not, a null argument is
    // stored and fails later, at injection.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert packageServiceProvider != null;
    this.packageServiceProvider = packageServiceProvider;
  }

  @Override
  public void injectMembers(DefaultPlayer instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.packageService = packageServiceProvider.get();
  }

  public static MembersInjector<DefaultPlayer> create(
      MembersInjector<BasePlayer> supertypeInjector,
      Provider<DefaultPackageService> packageServiceProvider) {
    return new DefaultPlayer_MembersInjector(supertypeInjector, packageServiceProvider);
  }
}
