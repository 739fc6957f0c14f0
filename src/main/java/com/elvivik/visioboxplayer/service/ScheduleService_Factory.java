/*
 * Stateless Dagger factory held in a single enum constant; each get() calls ScheduleService's
 * no-argument constructor.
 */
package com.elvivik.visioboxplayer.service;

import dagger.internal.Factory;

public enum ScheduleService_Factory implements Factory<ScheduleService> {
  INSTANCE;

  @Override
  public ScheduleService get() {
    return new ScheduleService();
  }

  public static Factory<ScheduleService> create() {
    return INSTANCE;
  }
}
