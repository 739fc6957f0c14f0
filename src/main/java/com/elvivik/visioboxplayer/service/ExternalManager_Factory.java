/*
 * Enum factory with a single instance; each get returns a new ExternalManager.
 */
package com.elvivik.visioboxplayer.service;

import dagger.internal.Factory;

public enum ExternalManager_Factory implements Factory<ExternalManager> {
  INSTANCE;

  @Override
  public ExternalManager get() {
    return new ExternalManager();
  }

  public static Factory<ExternalManager> create() {
    return INSTANCE;
  }
}
