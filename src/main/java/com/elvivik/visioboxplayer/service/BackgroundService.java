/*
 * Android service that, on creation, injects its dependencies, opens the backend WebSocket client
 * with the configured entrypoint and access token, and starts the schedule, time, memory,
 * internet, updater and traffic services plus a separate watchdog service. onBind returns null, so
 * clients can only start it, not bind to it. onDestroy closes the socket client and stops the
 * schedule and traffic services.
 */
package com.elvivik.visioboxplayer.service;

import static android.util.Log.INFO;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.elvivik.visioboxplayer.Config;
import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.components.log.Log;
import com.elvivik.visioboxplayer.network.websockets.WSClient;
import com.google.gson.Gson;

import javax.inject.Inject;
import javax.inject.Named;

import okhttp3.OkHttpClient;

/**
 * Keeps the backend connection (WSClient on /v3/communicate) and the device services running
 * while the player is up.
 */
public class BackgroundService extends Service {
    @Inject
    ReceiverRequestBuilder requestBuilder;

    @Inject
    Gson gson;

    @Inject
    @Named("ws")
    OkHttpClient okHttpClient;

    @Inject
    ScheduleService scheduleService;

    @Inject
    UpdaterService updaterService;

    @Inject
    MemoryWatcher memoryWatcher;

    @Inject
    TrafficService trafficService;

    @Inject
    TimeService timeService;

    @Inject
    InternetWatcher internetWatcher;

    private WSClient mWSClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection must come first, because the WSClient constructor and the start() calls below
        // use injected fields that are null before this line.
        MainApplication.getInstance().getAppComponent().inject(this);
        Log.println(INFO, BackgroundService.class, "Start background service");

        // Building the client connects at once.
        mWSClient = new WSClient(Config.INSTANCE.getEntrypoint(), Config.INSTANCE.getAccessToken(),
                okHttpClient, requestBuilder, gson);

        scheduleService.start();
        timeService.start();
        memoryWatcher.start();
        internetWatcher.start();
        updaterService.start();
        trafficService.start();
        // The watchdog runs as its own started service, so stopping this service does not stop it.
        startService(new Intent(this, WatchDogService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after the process is killed. The
        // intent is not read, so a restart with a null intent does no harm.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * TimeService, MemoryWatcher, InternetWatcher and UpdaterService have no stop and run on
     * until the process ends.
     */
    @Override
    public void onDestroy() {
        Log.println(INFO, BackgroundService.class, "Stop background service");
        mWSClient.destroy();
        scheduleService.stop();
        trafficService.stop();
        super.onDestroy();
    }
}
