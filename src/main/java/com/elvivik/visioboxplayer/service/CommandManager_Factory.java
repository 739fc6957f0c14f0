/*
 * Stateless Dagger factory held in a single enum constant; each get() returns a new
 * CommandManager.
 */
package com.elvivik.visioboxplayer.service;

import dagger.internal.Factory;

public enum CommandManager_Factory implements Factory<CommandManager> {
  INSTANCE;

  @Override
  public CommandManager get() {
    return new CommandManager();
  }

  public static Factory<CommandManager> create() {
    return INSTANCE;
  }
}
