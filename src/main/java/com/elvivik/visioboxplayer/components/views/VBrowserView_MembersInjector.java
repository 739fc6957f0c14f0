/*
 * A Dagger members injector for VBrowserView. injectMembers first runs the WebView supertype
 * injector and then sets packageService and journal from their providers. Each get() returns
 * whatever instance that provider supplies.
 */
package com.elvivik.visioboxplayer.components.views;

import android.webkit.WebView;

import com.elvivik.visioboxplayer.Journal;
import com.elvivik.visioboxplayer.service.DefaultPackageService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VBrowserView_MembersInjector implements MembersInjector<VBrowserView> {
  private final MembersInjector<WebView> supertypeInjector;
  private final Provider<DefaultPackageService> packageServiceProvider;
  private final Provider<Journal> journalProvider;

  public VBrowserView_MembersInjector(
      MembersInjector<WebView> supertypeInjector,
      Provider<DefaultPackageService> packageServiceProvider,
      Provider<Journal> journalProvider) {
    // These asserts only run when Java assertions are enabled, so without them a null provider is
    // stored here as it is.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert packageServiceProvider != null;
    this.packageServiceProvider = packageServiceProvider;
    assert journalProvider != null;
    this.journalProvider = journalProvider;
  }

  public static MembersInjector<VBrowserView> create(
      MembersInjector<WebView> supertypeInjector,
      Provider<DefaultPackageService> packageServiceProvider,
      Provider<Journal> journalProvider) {
    return new VBrowserView_MembersInjector(supertypeInjector, packageServiceProvider, journalProvider);
  }

  @Override
  public void injectMembers(VBrowserView instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype members are injected before this class's own fields.
    supertypeInjector.injectMembers(instance);
    instance.packageService = packageServiceProvider.get();
    instance.journal = journalProvider.get();
  }
}
