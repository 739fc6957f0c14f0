/*
 * Fills ChooseStorageFragment's preferences field under Dagger's MembersInjector contract. The
 * supertype injector for Fragment runs first, then the field receives mPreferencesProvider.get().
 * create forwards to the constructor, and injectMembers rejects a null instance with a
 * NullPointerException before assigning anything.
 */
package com.elvivik.visioboxplayer.activation;

import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChooseStorageFragment_MembersInjector implements MembersInjector<ChooseStorageFragment> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<SharedPreferences> mPreferencesProvider;

  public ChooseStorageFragment_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<SharedPreferences> mPreferencesProvider) {
    // The asserts run only when Java assertions are enabled.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mPreferencesProvider != null;
    this.mPreferencesProvider = mPreferencesProvider;
  }

  public static MembersInjector<ChooseStorageFragment> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<SharedPreferences> mPreferencesProvider) {
    return new ChooseStorageFragment_MembersInjector(
        supertypeInjector, mPreferencesProvider);
  }

  @Override
  public void injectMembers(ChooseStorageFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.preferences = mPreferencesProvider.get();
  }
}
