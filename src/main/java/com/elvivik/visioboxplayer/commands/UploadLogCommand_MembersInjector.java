/*
 * Sets the fields of an UploadLogCommand: those declared on BaseCommand through the supertype
 * injector, then its Backend from the provider. A null instance is rejected with
 * NullPointerException before any field is touched.
 */
package com.elvivik.visioboxplayer.commands;

import com.elvivik.visioboxplayer.api.Backend;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UploadLogCommand_MembersInjector implements MembersInjector<UploadLogCommand> {
  private final MembersInjector<BaseCommand> supertypeInjector;
  private final Provider<Backend> backendProvider;

  public UploadLogCommand_MembersInjector(
      MembersInjector<BaseCommand> supertypeInjector,
      Provider<Backend> backendProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert backendProvider != null;
    this.backendProvider = backendProvider;
  }

  public static MembersInjector<UploadLogCommand> create(
      MembersInjector<BaseCommand> supertypeInjector,
      Provider<Backend> backendProvider) {
    return new UploadLogCommand_MembersInjector(supertypeInjector, backendProvider);
  }

  @Override
  public void injectMembers(UploadLogCommand instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // The field is written directly, so backend must stay a non-private field of UploadLogCommand
    // in this package.
    instance.backend = backendProvider.get();
  }
}
