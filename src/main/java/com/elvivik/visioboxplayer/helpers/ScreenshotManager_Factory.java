/*
 * Dagger factory that builds a ScreenshotManager on each get call, pulling the Context from the
 * injected provider at that moment.
 */
package com.elvivik.visioboxplayer.helpers;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScreenshotManager_Factory implements Factory<ScreenshotManager> {
	private final Provider<Context> contextProvider;

	public ScreenshotManager_Factory(Provider<Context> contextProvider) {
		assert contextProvider != null;
		this.contextProvider = contextProvider;
	}

	public static Factory<ScreenshotManager> create(Provider<Context> contextProvider) {
		return new ScreenshotManager_Factory(contextProvider);
	}

	@Override
	public ScreenshotManager get() {
		// Each call creates a separate instance; nothing here caches it.
		return new ScreenshotManager(contextProvider.get());
	}
}
