package com.elvivik.visioboxplayer.components.log.providers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvivik.visioboxplayer.components.log.LogProvider;

import io.sentry.Sentry;
import io.sentry.SentryLevel;

/**
 * Hands exceptions and error lines to the Sentry SDK. No DSN is configured, so the SDK stays
 * disabled and sends nothing.
 */
public class SentryLogProvider implements LogProvider {

    public SentryLogProvider(Context context) {
        Sentry.init(options -> options.setDsn(""));
    }

    @Override
    public void println(int level, @NonNull String tag, @NonNull String message) {
        // Only ERROR and ASSERT lines become events; the tag is folded into the text and both are
        // sent as ERROR.
        if (level >= android.util.Log.ERROR) {
            Sentry.captureMessage(tag + ": " + message, SentryLevel.ERROR);
        }
    }

    @Override
    public void printException(@Nullable Throwable throwable) {
        // This comes in addition to the line itself, so an error line carrying an exception gives
        // two events.
        if (throwable != null) {
            Sentry.captureException(throwable);
        }
    }
}
