/*
 * Dagger factory with no dependencies; its one enum constant returns a new VastCache on each
 * get().
 */
package com.elvivik.visioboxplayer.service;

import dagger.internal.Factory;

public enum VastCache_Factory implements Factory<VastCache> {
  INSTANCE;

  @Override
  public VastCache get() {
    return new VastCache();
  }

  public static Factory<VastCache> create() {
    return INSTANCE;
  }
}
