/*
 * Dagger members injector for SyncCommand: it first lets the BaseCommand injector fill the
 * inherited fields, then sets the four @Inject fields from their providers, calling each
 * provider's get once per injection.
 */
package com.elvivik.visioboxplayer.commands;

import com.elvivik.visioboxplayer.Journal;
import com.elvivik.visioboxplayer.service.DataPlaylistManager;
import com.elvivik.visioboxplayer.service.DefaultPackageService;
import com.elvivik.visioboxplayer.service.ReceiverRequestBuilder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SyncCommand_MembersInjector implements MembersInjector<SyncCommand> {
  /**
   * Fills the fields declared in BaseCommand before this class's own fields are set.
   */
  private final MembersInjector<BaseCommand> supertypeInjector;
  private final Provider<DataPlaylistManager> mDataPlaylistManagerProvider;
  private final Provider<ReceiverRequestBuilder> mRequestBuilderProvider;
  private final Provider<Journal> mJournalProvider;
  private final Provider<DefaultPackageService> mPackageServiceProvider;

  public SyncCommand_MembersInjector(
      MembersInjector<BaseCommand> supertypeInjector,
      Provider<DataPlaylistManager> mDataPlaylistManagerProvider,
      Provider<ReceiverRequestBuilder> mRequestBuilderProvider,
      Provider<Journal> mJournalProvider,
      Provider<DefaultPackageService> mPackageServiceProvider) {
    // These asserts check only when Java assertions are enabled; otherwise a null provider fails
    // later, at injection time.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mDataPlaylistManagerProvider != null;
    this.mDataPlaylistManagerProvider = mDataPlaylistManagerProvider;
    assert mRequestBuilderProvider != null;
    this.mRequestBuilderProvider = mRequestBuilderProvider;
    assert mJournalProvider != null;
    this.mJournalProvider = mJournalProvider;
    assert mPackageServiceProvider != null;
    this.mPackageServiceProvider = mPackageServiceProvider;
  }

  public static MembersInjector<SyncCommand> create(
      MembersInjector<BaseCommand> supertypeInjector,
      Provider<DataPlaylistManager> mDataPlaylistManagerProvider,
      Provider<ReceiverRequestBuilder> mRequestBuilderProvider,
      Provider<Journal> mJournalProvider,
      Provider<DefaultPackageService> mPackageServiceProvider) {
    return new SyncCommand_MembersInjector(
        supertypeInjector,
        mDataPlaylistManagerProvider,
        mRequestBuilderProvider,
        mJournalProvider,
        mPackageServiceProvider);
  }

  @Override
  public void injectMembers(SyncCommand instance) {
    // A null target is rejected before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.dataPlaylistManager = mDataPlaylistManagerProvider.get();
    instance.requestBuilder = mRequestBuilderProvider.get();
    instance.journal = mJournalProvider.get();
    instance.packageService = mPackageServiceProvider.get();
  }
}
