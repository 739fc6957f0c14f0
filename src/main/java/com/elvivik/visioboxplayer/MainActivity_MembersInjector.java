/*
 * Fills the injected fields of a MainActivity. The constructor (or the static create factory)
 * stores one injector for the ImmersiveAppCompatActivity superclass and four providers. Each
 * injectMembers call first runs the superclass injector and then takes a fresh get() from every
 * provider. Whether those calls return the same objects each time depends on how each provider is
 * scoped.
 */
package com.elvivik.visioboxplayer;

import android.content.SharedPreferences;

import com.elvivik.visioboxplayer.helpers.ScreenshotManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final MembersInjector<ImmersiveAppCompatActivity> supertypeInjector;
  private final Provider<SharedPreferences> mPreferencesProvider;
  private final Provider<Journal> mJournalProvider;
  private final Provider<ScreenshotManager> mScreenshotManagerProvider;
  private final Provider<ANRWatchDog> mANRProvider;

  public MainActivity_MembersInjector(
      MembersInjector<ImmersiveAppCompatActivity> supertypeInjector,
      Provider<SharedPreferences> mPreferencesProvider,
      Provider<Journal> mJournalProvider,
      Provider<ScreenshotManager> mScreenshotManagerProvider,
      Provider<ANRWatchDog> mANRProvider) {
    // These asserts only run when assertions are enabled. With them off, a null provider is stored
    // here and fails later with a NullPointerException inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mPreferencesProvider != null;
    this.mPreferencesProvider = mPreferencesProvider;
    assert mJournalProvider != null;
    this.mJournalProvider = mJournalProvider;
    assert mScreenshotManagerProvider != null;
    this.mScreenshotManagerProvider = mScreenshotManagerProvider;
    assert mANRProvider != null;
    this.mANRProvider = mANRProvider;
  }

  public static MembersInjector<MainActivity> create(
      MembersInjector<ImmersiveAppCompatActivity> supertypeInjector,
      Provider<SharedPreferences> mPreferencesProvider,
      Provider<Journal> mJournalProvider,
      Provider<ScreenshotManager> mScreenshotManagerProvider,
      Provider<ANRWatchDog> mANRProvider) {
    return new MainActivity_MembersInjector(
        supertypeInjector, mPreferencesProvider, mJournalProvider, mScreenshotManagerProvider, mANRProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields are injected before the MainActivity fields, so all inherited dependencies
    // are in place by the time the four assignments below run.
    supertypeInjector.injectMembers(instance);
    instance.preferences = mPreferencesProvider.get();
    instance.journal = mJournalProvider.get();
    instance.screenshotManager = mScreenshotManagerProvider.get();
    instance.anrWatchDog = mANRProvider.get();
  }
}
