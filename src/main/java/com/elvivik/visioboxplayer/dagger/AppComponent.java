/*
 * Declares the application-wide Dagger graph, built from AppModule and scoped @Singleton, so the
 * @Singleton Gson and SharedPreferences bindings are made once per component. Each inject method
 * fills the @Inject fields of an object that Dagger does not construct itself. Activities,
 * services, views and commands call it on themselves, as ScreenshotCommand does in its
 * constructor. Dagger picks the method by the static type of the argument, so a class with @Inject
 * fields of its own needs its own overload here.
 */
package com.elvivik.visioboxplayer.dagger;

import com.elvivik.visioboxplayer.AppActivity;
import com.elvivik.visioboxplayer.DefaultPlayer;
import com.elvivik.visioboxplayer.Journal;
import com.elvivik.visioboxplayer.MainActivity;
import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.ProgrammaticManager;
import com.elvivik.visioboxplayer.TimeBrodcastReceiver;
import com.elvivik.visioboxplayer.activation.ActivationActivity;
import com.elvivik.visioboxplayer.activation.ChooseStorageFragment;
import com.elvivik.visioboxplayer.commands.BaseCommand;
import com.elvivik.visioboxplayer.commands.ScreenshotCommand;
import com.elvivik.visioboxplayer.commands.SyncCommand;
import com.elvivik.visioboxplayer.commands.UpdateDataCommand;
import com.elvivik.visioboxplayer.commands.UploadLogCommand;
import com.elvivik.visioboxplayer.components.views.VBrowserView;
import com.elvivik.visioboxplayer.components.views.WidgetsView;
import com.elvivik.visioboxplayer.network.websockets.WSActivate;
import com.elvivik.visioboxplayer.playlists.DefaultPlaylistManager;
import com.elvivik.visioboxplayer.service.BackgroundService;
import com.elvivik.visioboxplayer.service.BasePackageService;
import com.elvivik.visioboxplayer.service.ExternalManager;
import com.elvivik.visioboxplayer.service.MemoryWatcher;
import com.elvivik.visioboxplayer.service.ScheduleService;
import com.elvivik.visioboxplayer.service.TimeService;
import com.elvivik.visioboxplayer.service.TrafficService;
import com.elvivik.visioboxplayer.service.UpdaterService;
import com.elvivik.visioboxplayer.service.VastCache;
import com.elvivik.visioboxplayer.service.VastClient;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {
    void inject(Journal journal);

    void inject(ActivationActivity activationActivity);

    void inject(BasePackageService basePackageService);

    void inject(BackgroundService backgroundService);

    /**
     * This overload fills only the fields BaseCommand declares. A subclass passed in as
     * BaseCommand gets none of its own fields, so each command with its own fields has its own
     * overload below.
     */
    void inject(BaseCommand baseCommand);

    void inject(SyncCommand syncCommand);

    void inject(UpdateDataCommand updateDataCommand);

    void inject(UploadLogCommand uploadLogCommand);

    /**
     * Called from ScreenshotCommand's constructor after super(commandId), so screenshotManager is
     * set before start() can be called.
     */
    void inject(ScreenshotCommand screenshotCommand);

    void inject(VBrowserView vBrowserView);

    void inject(MainActivity mainActivity);

    void inject(VastClient vastClient);

    void inject(AppActivity appActivity);

    void inject(DefaultPlayer defaultPlayer);

    void inject(MainApplication mainApplication);

    void inject(DefaultPlaylistManager defaultPlaylistManager);

    void inject(WSActivate wSActivate);

    void inject(ChooseStorageFragment chooseStorageFragment);

    void inject(ExternalManager externalManager);

    void inject(MemoryWatcher memoryWatcher);

    void inject(ScheduleService scheduleService);

    void inject(TimeBrodcastReceiver timeBrodcastReceiver);

    void inject(TimeService timeService);

    void inject(TrafficService trafficService);

    void inject(UpdaterService updaterService);

    void inject(VastCache vastCache);

    void inject(WidgetsView widgetsView);

    void inject(ProgrammaticManager programmaticManager);
}
