/*
 * Supplies ANRWatchDog instances for Dagger: each get() builds a new watchdog with its no-argument
 * constructor, then passes it to the stored members injector, so its injected fields are set
 * before anyone receives it.
 */
package com.elvivik.visioboxplayer;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class ANRWatchDog_Factory implements Factory<ANRWatchDog> {
  private final MembersInjector<ANRWatchDog> membersInjector;

  public ANRWatchDog_Factory(MembersInjector<ANRWatchDog> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public ANRWatchDog get() {
    ANRWatchDog instance = new ANRWatchDog();
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<ANRWatchDog> create(MembersInjector<ANRWatchDog> membersInjector) {
    return new ANRWatchDog_Factory(membersInjector);
  }
}
