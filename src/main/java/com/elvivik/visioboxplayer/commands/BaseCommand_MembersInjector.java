/*
 * Injects a BaseCommand by assigning its two fields directly from their providers. Each call
 * fetches fresh values from both providers. The fields must stay visible from this package for the
 * assignments to compile.
 */
package com.elvivik.visioboxplayer.commands;

import com.elvivik.visioboxplayer.api.Backend;
import com.elvivik.visioboxplayer.service.CommandManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseCommand_MembersInjector implements MembersInjector<BaseCommand> {
  private final Provider<CommandManager> commandManagerProvider;
  private final Provider<Backend> backendProvider;

  public BaseCommand_MembersInjector(
      Provider<CommandManager> commandManagerProvider,
      Provider<Backend> backendProvider) {
    assert commandManagerProvider != null;
    this.commandManagerProvider = commandManagerProvider;
    assert backendProvider != null;
    this.backendProvider = backendProvider;
  }

  public static MembersInjector<BaseCommand> create(
      Provider<CommandManager> commandManagerProvider,
      Provider<Backend> backendProvider) {
    return new BaseCommand_MembersInjector(commandManagerProvider, backendProvider);
  }

  @Override
  public void injectMembers(BaseCommand instance) {
    if (instance == null) {
      // A null instance is rejected before any provider is queried.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Both fields are overwritten on every injection, whatever they held before.
    instance.commandManager = commandManagerProvider.get();
    instance.dataSource = backendProvider.get();
  }
}
