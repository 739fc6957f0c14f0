/*
 * Dagger factory that needs no dependencies, so a single enum constant hands out a new
 * TrafficService on each get().
 */
package com.elvivik.visioboxplayer.service;

import dagger.internal.Factory;

public enum TrafficService_Factory implements Factory<TrafficService> {
  INSTANCE;

  @Override
  public TrafficService get() {
    return new TrafficService();
  }

  public static Factory<TrafficService> create() {
    return INSTANCE;
  }
}
