package com.elvivik.visioboxplayer.components.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A sink for the lines Log lets through.
 */
public interface LogProvider {
    /**
     * level is an android.util.Log priority that already passed Log's level check.
     */
    void println(int level, @NonNull String tag, @NonNull String message);

    /**
     * May be given null; each provider checks for it.
     */
    void printException(@Nullable Throwable throwable);
}
