/*
 * Fills the one injected field of a TimeBrodcastReceiver. The stored BroadcastReceiver injector
 * runs first, and then mTimeService gets a fresh get() from the provider on each injectMembers
 * call. create is a static factory equivalent to the constructor.
 */
package com.elvivik.visioboxplayer;

import android.content.BroadcastReceiver;

import com.elvivik.visioboxplayer.service.TimeService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TimeBrodcastReceiver_MembersInjector implements MembersInjector<TimeBrodcastReceiver> {
  private final MembersInjector<BroadcastReceiver> supertypeInjector;
  private final Provider<TimeService> mTimeServiceProvider;

  public TimeBrodcastReceiver_MembersInjector(
      MembersInjector<BroadcastReceiver> supertypeInjector,
      Provider<TimeService> mTimeServiceProvider) {
    // These asserts only run when assertions are enabled; otherwise a null is stored and fails at
    // injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mTimeServiceProvider != null;
    this.mTimeServiceProvider = mTimeServiceProvider;
  }

  public static MembersInjector<TimeBrodcastReceiver> create(
      MembersInjector<BroadcastReceiver> supertypeInjector,
      Provider<TimeService> mTimeServiceProvider) {
    return new TimeBrodcastReceiver_MembersInjector(supertypeInjector, mTimeServiceProvider);
  }

  @Override
  public void injectMembers(TimeBrodcastReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The superclass injector runs before the subclass field is set.
    supertypeInjector.injectMembers(instance);
    instance.mTimeService = mTimeServiceProvider.get();
  }
}
