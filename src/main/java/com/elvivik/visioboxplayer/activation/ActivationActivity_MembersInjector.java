/*
 * Fills ActivationActivity's injected fields under Dagger's MembersInjector contract. The
 * constructor stores one javax.inject Provider per dependency, plus an injector for the
 * AppCompatActivity supertype. injectMembers runs the supertype injector first and then assigns
 * each field from its provider. The pairing of fields and providers must match
 * ActivationActivity's @Inject fields, which are protected, so this class in the same package can
 * write them directly.
 */
package com.elvivik.visioboxplayer.activation;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import com.elvivik.visioboxplayer.Journal;
import com.elvivik.visioboxplayer.api.Backend;
import com.elvivik.visioboxplayer.api.Entrypoint;
import com.elvivik.visioboxplayer.network.websockets.WSActivate;
import com.elvivik.visioboxplayer.service.CommandManager;
import com.elvivik.visioboxplayer.service.DataPlaylistManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivationActivity_MembersInjector implements MembersInjector<ActivationActivity> {
  private final MembersInjector<AppCompatActivity> supertypeInjector;
  private final Provider<DataPlaylistManager> mDataPlaylistMangerProvider;
  private final Provider<CommandManager> mCommandManagerProvider;
  private final Provider<Entrypoint> mEntrypointProvider;
  private final Provider<Backend> mBackandApiProvider;
  private final Provider<Journal> mJournalProvider;
  private final Provider<SharedPreferences> mPreferencesProvider;
  private final Provider<WSActivate> mWsProvider;

  /**
   * The asserts run only when Java assertions are enabled; otherwise a null provider is stored and
   * fails with a NullPointerException on its first get().
   */
  public ActivationActivity_MembersInjector(
      MembersInjector<AppCompatActivity> supertypeInjector,
      Provider<DataPlaylistManager> mDataPlaylistMangerProvider,
      Provider<CommandManager> mCommandManagerProvider,
      Provider<Entrypoint> mEntrypointProvider,
      Provider<Backend> mBackandApiProvider,
      Provider<Journal> mJournalProvider,
      Provider<SharedPreferences> mPreferencesProvider,
      Provider<WSActivate> mWsProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mDataPlaylistMangerProvider != null;
    this.mDataPlaylistMangerProvider = mDataPlaylistMangerProvider;
    assert mCommandManagerProvider != null;
    this.mCommandManagerProvider = mCommandManagerProvider;
    assert mEntrypointProvider != null;
    this.mEntrypointProvider = mEntrypointProvider;
    assert mBackandApiProvider != null;
    this.mBackandApiProvider = mBackandApiProvider;
    assert mJournalProvider != null;
    this.mJournalProvider = mJournalProvider;
    assert mPreferencesProvider != null;
    this.mPreferencesProvider = mPreferencesProvider;
    assert mWsProvider != null;
    this.mWsProvider = mWsProvider;
  }

  /**
   * Static factory that passes its arguments to the constructor unchanged and in the same order.
   */
  public static MembersInjector<ActivationActivity> create(
      MembersInjector<AppCompatActivity> supertypeInjector,
      Provider<DataPlaylistManager> mDataPlaylistMangerProvider,
      Provider<CommandManager> mCommandManagerProvider,
      Provider<Entrypoint> mEntrypointProvider,
      Provider<Backend> mBackandApiProvider,
      Provider<Journal> mJournalProvider,
      Provider<SharedPreferences> mPreferencesProvider,
      Provider<WSActivate> mWsProvider) {
    return new ActivationActivity_MembersInjector(
        supertypeInjector, mDataPlaylistMangerProvider, mCommandManagerProvider, mEntrypointProvider, mBackandApiProvider, mJournalProvider, mPreferencesProvider, mWsProvider);
  }

  @Override
  public void injectMembers(ActivationActivity instance) {
    // A null instance is rejected with an explicit NullPointerException before anything is
    // assigned.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype fields are filled before this class's own fields.
    supertypeInjector.injectMembers(instance);
    // Each provider's get() is called on every injection, so whether instances are shared across
    // activities depends on the provider's scope.
    instance.dataPlaylistManager = mDataPlaylistMangerProvider.get();
    instance.commandManager = mCommandManagerProvider.get();
    instance.entrypoint = mEntrypointProvider.get();
    instance.backend = mBackandApiProvider.get();
    instance.journal = mJournalProvider.get();
    instance.preferences = mPreferencesProvider.get();
    instance.wsActivate = mWsProvider.get();
  }
}
