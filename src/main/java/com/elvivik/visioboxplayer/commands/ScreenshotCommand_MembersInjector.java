/*
 * Fills the injected fields of a ScreenshotCommand. The fields BaseCommand declares are set first
 * through the supertype injector, then the ScreenshotManager is taken from its provider.
 */
package com.elvivik.visioboxplayer.commands;

import com.elvivik.visioboxplayer.helpers.ScreenshotManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ScreenshotCommand_MembersInjector implements MembersInjector<ScreenshotCommand> {
  private final MembersInjector<BaseCommand> supertypeInjector;
  private final Provider<ScreenshotManager> screenshotManagerProvider;

  public ScreenshotCommand_MembersInjector(
      MembersInjector<BaseCommand> supertypeInjector,
      Provider<ScreenshotManager> screenshotManagerProvider) {
    // These asserts run only when JVM assertions are enabled; otherwise a null argument is
    // accepted here and fails only later, inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert screenshotManagerProvider != null;
    this.screenshotManagerProvider = screenshotManagerProvider;
  }

  public static MembersInjector<ScreenshotCommand> create(
      MembersInjector<BaseCommand> supertypeInjector,
      Provider<ScreenshotManager> screenshotManagerProvider) {
    return new ScreenshotCommand_MembersInjector(supertypeInjector, screenshotManagerProvider);
  }

  @Override
  public void injectMembers(ScreenshotCommand instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The null check above throws before either injector runs, so a null instance never reaches
    // the supertype injector.
    supertypeInjector.injectMembers(instance);
    // get() is called on every injection, so each command receives whatever the provider hands out
    // at that moment.
    instance.screenshotManager = screenshotManagerProvider.get();
  }
}
