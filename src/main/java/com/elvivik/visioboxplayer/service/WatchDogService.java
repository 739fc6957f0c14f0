package com.elvivik.visioboxplayer.service;

import static android.util.Log.INFO;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elvivik.visioboxplayer.MainActivity;
import com.elvivik.visioboxplayer.components.log.Log;

/**
 * Sticky service: when the process dies while it runs, the system restarts it with a null intent
 * and it opens MainActivity again. MainApplication.reboot stops it before a planned exit.
 */
public class WatchDogService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.println(INFO, WatchDogService.class, "Start watchdog service");

        // The sticky restart delivers a null intent; an explicit start passes its own. So the
        // activity is opened only after a restart.
        if (intent == null) {
            Log.println(INFO, WatchDogService.class, "Restored after the process was killed, start the app");
            // NEW_TASK is needed to start an activity from a service. CLEAR_TOP reuses a
            // MainActivity already in the task and drops the activities above it.
            startActivity(new Intent(this, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.println(INFO, WatchDogService.class, "Stop watchdog service");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
