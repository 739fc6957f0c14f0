/*
 * Enum factory with a single instance; each get returns a new MemoryWatcher.
 */
package com.elvivik.visioboxplayer.service;

import dagger.internal.Factory;

public enum MemoryWatcher_Factory implements Factory<MemoryWatcher> {
  INSTANCE;

  @Override
  public MemoryWatcher get() {
    return new MemoryWatcher();
  }

  public static Factory<MemoryWatcher> create() {
    return INSTANCE;
  }
}
