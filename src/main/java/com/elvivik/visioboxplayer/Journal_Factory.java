/*
 * A single enum constant serves as Dagger's Journal factory, but each get() still builds a new
 * Journal.
 */
package com.elvivik.visioboxplayer;

import dagger.internal.Factory;

public enum Journal_Factory implements Factory<Journal> {
  INSTANCE;

  @Override
  public Journal get() {
    return new Journal();
  }

  public static Factory<Journal> create() {
    return INSTANCE;
  }
}
