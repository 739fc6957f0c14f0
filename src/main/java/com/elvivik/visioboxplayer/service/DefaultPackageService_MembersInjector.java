package com.elvivik.visioboxplayer.service;

import com.elvivik.visioboxplayer.api.Backend;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the service's injected fields, starting with those of the base class.
 */
public final class DefaultPackageService_MembersInjector
    implements MembersInjector<DefaultPackageService> {
  private final MembersInjector<BasePackageService> supertypeInjector;
  /**
   * The provider names differ from the fields they fill; mSyncManagerProvider supplies
   * playlistManager.
   */
  private final Provider<Backend> mBackandProvider;
  private final Provider<ExternalManager> mExternalManagerProvider;
  private final Provider<DataPlaylistManager> mSyncManagerProvider;

  public DefaultPackageService_MembersInjector(
      MembersInjector<BasePackageService> supertypeInjector,
      Provider<Backend> mBackandProvider,
      Provider<ExternalManager> mExternalManagerProvider,
      Provider<DataPlaylistManager> mSyncManagerProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mBackandProvider != null;
    this.mBackandProvider = mBackandProvider;
    assert mExternalManagerProvider != null;
    this.mExternalManagerProvider = mExternalManagerProvider;
    assert mSyncManagerProvider != null;
    this.mSyncManagerProvider = mSyncManagerProvider;
  }

  @Override
  public void injectMembers(DefaultPackageService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base class fields are filled first so they are set before the subclass fields.
    supertypeInjector.injectMembers(instance);
    instance.backend = mBackandProvider.get();
    instance.externalManager = mExternalManagerProvider.get();
    instance.playlistManager = mSyncManagerProvider.get();
  }

  public static MembersInjector<DefaultPackageService> create(
      MembersInjector<BasePackageService> supertypeInjector,
      Provider<Backend> mBackandProvider,
      Provider<ExternalManager> mExternalManagerProvider,
      Provider<DataPlaylistManager> mSyncManagerProvider) {
    return new DefaultPackageService_MembersInjector(
        supertypeInjector, mBackandProvider, mExternalManagerProvider, mSyncManagerProvider);
  }
}
