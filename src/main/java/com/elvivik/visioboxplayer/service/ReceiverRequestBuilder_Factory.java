/*
 * Dagger factory for ReceiverRequestBuilder. get() constructs the builder with a Context from the
 * provider and then runs the members injector, which sets its command manager and journal fields.
 * Those two fields are therefore still null while the constructor runs.
 */
package com.elvivik.visioboxplayer.service;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReceiverRequestBuilder_Factory implements Factory<ReceiverRequestBuilder> {
  private final MembersInjector<ReceiverRequestBuilder> membersInjector;
  private final Provider<Context> contextProvider;

  public ReceiverRequestBuilder_Factory(
      MembersInjector<ReceiverRequestBuilder> membersInjector, Provider<Context> contextProvider) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public ReceiverRequestBuilder get() {
    ReceiverRequestBuilder instance = new ReceiverRequestBuilder(contextProvider.get());
    // The builder is returned only after injection, so callers never receive it without its
    // command manager and journal.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<ReceiverRequestBuilder> create(
      MembersInjector<ReceiverRequestBuilder> membersInjector, Provider<Context> contextProvider) {
    return new ReceiverRequestBuilder_Factory(membersInjector, contextProvider);
  }
}
