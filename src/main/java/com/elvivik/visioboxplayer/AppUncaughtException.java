/*
 * Handles an uncaught throwable by logging the thread name and the throwable at ERROR level, then
 * calling the application's reboot(); no other handler is chained.
 */
package com.elvivik.visioboxplayer;

import static android.util.Log.ERROR;

import androidx.annotation.NonNull;

import com.elvivik.visioboxplayer.components.log.Log;

/**
 * Logs an uncaught exception and restarts the app.
 */
public class AppUncaughtException implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable) {
        Log.println(ERROR, AppUncaughtException.class, "Uncaught exception in %s: %s", thread.getName(), throwable);
        MainApplication.getInstance().reboot();
    }
}
