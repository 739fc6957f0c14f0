/*
 * Dagger members injector for DefaultPackageService. It first lets the base-class injector fill
 * inherited fields, then sets backend, externalManager and playlistManager from their providers.
 * Each call to injectMembers asks every provider again, so whether instances are shared depends on
 * the providers' scopes.
 */
package com.elvivik.visioboxplayer.service;

import com.elvivik.visioboxplayer.api.Backend;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DefaultPackageService_MembersInjector
    implements MembersInjector<DefaultPackageService> {
  private final MembersInjector<BasePackageService> supertypeInjector;
  private final Provider<Backend> backendProvider;
  private final Provider<ExternalManager> externalManagerProvider;
  private final Provider<DataPlaylistManager> playlistManagerProvider;

  public DefaultPackageService_MembersInjector(
      MembersInjector<BasePackageService> supertypeInjector,
      Provider<Backend> backendProvider,
      Provider<ExternalManager> externalManagerProvider,
      Provider<DataPlaylistManager> playlistManagerProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert backendProvider != null;
    this.backendProvider = backendProvider;
    assert externalManagerProvider != null;
    this.externalManagerProvider = externalManagerProvider;
    assert playlistManagerProvider != null;
    this.playlistManagerProvider = playlistManagerProvider;
  }

  @Override
  public void injectMembers(DefaultPackageService instance) {
    // A null target fails at once with an explicit message instead of a later
    // NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited fields are filled before this class's three fields.
    supertypeInjector.injectMembers(instance);
    instance.backend = backendProvider.get();
    instance.externalManager = externalManagerProvider.get();
    instance.playlistManager = playlistManagerProvider.get();
  }

  public static MembersInjector<DefaultPackageService> create(
      MembersInjector<BasePackageService> supertypeInjector,
      Provider<Backend> backendProvider,
      Provider<ExternalManager> externalManagerProvider,
      Provider<DataPlaylistManager> playlistManagerProvider) {
    return new DefaultPackageService_MembersInjector(
        supertypeInjector, backendProvider, externalManagerProvider, playlistManagerProvider);
  }
}
