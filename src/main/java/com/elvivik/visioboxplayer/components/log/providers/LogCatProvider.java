/*
 * Forwards each line Log lets through to logcat unchanged, with the level and tag it was given. An
 * exception is written as a separate ERROR line tagged "Exception" that holds its full stack
 * trace.
 */
package com.elvivik.visioboxplayer.components.log.providers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvivik.visioboxplayer.components.log.LogProvider;

/**
 * Writes the lines to logcat.
 */
public class LogCatProvider implements LogProvider {
    @Override
    public void println(int level, @NonNull String tag, @NonNull String message) {
        android.util.Log.println(level, tag, message);
    }

    @Override
    public void printException(@Nullable Throwable throwable) {
        // A null throwable writes nothing.
        if (throwable != null) {
            android.util.Log.println(android.util.Log.ERROR, "Exception", android.util.Log.getStackTraceString(throwable));
        }
    }
}
