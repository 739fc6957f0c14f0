/*
 * Fills ReceiverRequestBuilder's commandManager and journal fields from Dagger providers;
 * ReceiverRequestBuilder_Factory runs it right after construction. There is no supertype injector,
 * so these two fields are all it sets.
 */
package com.elvivik.visioboxplayer.service;

import com.elvivik.visioboxplayer.Journal;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReceiverRequestBuilder_MembersInjector implements MembersInjector<ReceiverRequestBuilder> {
  private final Provider<CommandManager> commandManagerProvider;
  private final Provider<Journal> journalProvider;

  public ReceiverRequestBuilder_MembersInjector(
      Provider<CommandManager> commandManagerProvider,
      Provider<Journal> journalProvider) {
    assert commandManagerProvider != null;
    this.commandManagerProvider = commandManagerProvider;
    assert journalProvider != null;
    this.journalProvider = journalProvider;
  }

  public static MembersInjector<ReceiverRequestBuilder> create(
      Provider<CommandManager> commandManagerProvider,
      Provider<Journal> journalProvider) {
    return new ReceiverRequestBuilder_MembersInjector(commandManagerProvider, journalProvider);
  }

  @Override
  public void injectMembers(ReceiverRequestBuilder instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider decides whether this is a shared or a new CommandManager;
    // CommandManager_Factory on its own makes a new one on each call.
    instance.commandManager = commandManagerProvider.get();
    instance.journal = journalProvider.get();
  }
}
