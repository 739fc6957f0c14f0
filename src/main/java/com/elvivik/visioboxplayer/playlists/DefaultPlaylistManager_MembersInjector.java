/*
 * Fills DefaultPlaylistManager's three @Inject fields (package service, journal and external
 * manager) from Dagger providers. injectMembers first runs the supertype injector and then assigns
 * each field from one provider get() call. The manager's constructor calls the app component's
 * inject(this) and right after that calls setPlaylistListener and registerListener through these
 * fields, so all three must be set when injection returns.
 */
package com.elvivik.visioboxplayer.playlists;

import com.elvivik.visioboxplayer.Journal;
import com.elvivik.visioboxplayer.service.DefaultPackageService;
import com.elvivik.visioboxplayer.service.ExternalManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DefaultPlaylistManager_MembersInjector implements MembersInjector<DefaultPlaylistManager> {
  private final MembersInjector<DefaultPlaylistManager> supertypeInjector;
  private final Provider<DefaultPackageService> packageServiceProvider;
  private final Provider<Journal> journalProvider;
  private final Provider<ExternalManager> externalManagerProvider;

  public DefaultPlaylistManager_MembersInjector(
      MembersInjector<DefaultPlaylistManager> supertypeInjector,
      Provider<DefaultPackageService> packageServiceProvider,
      Provider<Journal> journalProvider,
      Provider<ExternalManager> externalManagerProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert packageServiceProvider != null;
    this.packageServiceProvider = packageServiceProvider;
    assert journalProvider != null;
    this.journalProvider = journalProvider;
    assert externalManagerProvider != null;
    this.externalManagerProvider = externalManagerProvider;
  }

  public static MembersInjector<DefaultPlaylistManager> create(
      MembersInjector<DefaultPlaylistManager> supertypeInjector,
      Provider<DefaultPackageService> packageServiceProvider,
      Provider<Journal> journalProvider,
      Provider<ExternalManager> externalManagerProvider) {
    return new DefaultPlaylistManager_MembersInjector(supertypeInjector, packageServiceProvider, journalProvider, externalManagerProvider);
  }

  @Override
  public void injectMembers(DefaultPlaylistManager instance) {
    // A null target fails at once with this message, instead of failing at the first field
    // assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype's fields are set before this class's own fields.
    supertypeInjector.injectMembers(instance);
    instance.packageService = packageServiceProvider.get();
    instance.journal = journalProvider.get();
    instance.externalManager = externalManagerProvider.get();
  }
}
