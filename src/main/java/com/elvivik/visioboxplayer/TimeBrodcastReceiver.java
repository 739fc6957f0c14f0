package com.elvivik.visioboxplayer;

import static android.util.Log.INFO;
import static android.util.Log.WARN;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvivik.visioboxplayer.components.log.Log;
import com.elvivik.visioboxplayer.service.TimeService;

import javax.inject.Inject;

/**
 * Recomputes the corrected clock when the device time or timezone is changed.
 */
public class TimeBrodcastReceiver extends BroadcastReceiver {

    @Inject
    TimeService mTimeService;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Other actions return before injection and logging.
        if (!Intent.ACTION_TIME_CHANGED.equals(action) && !Intent.ACTION_TIMEZONE_CHANGED.equals(action)) return;

        MainApplication.getInstance().getAppComponent().inject(this);

        Log.println(INFO, TimeBrodcastReceiver.class, "Device time changed: %s", action);

        // prevTime asks the server for the time, which must not run on the main thread.
        new Thread(() -> {
            try {
                mTimeService.prevTime();
            } catch (Exception e) {
                // A failed correction is only logged here.
                Log.println(WARN, TimeBrodcastReceiver.class, "Time correction failed: %s", e.getMessage());
            }
        }, "TimeBrodcastReceiver").start();
    }
}
