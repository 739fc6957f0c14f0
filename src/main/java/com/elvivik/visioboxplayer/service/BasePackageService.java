/*
 * Base class for package services. setPackage takes a sync response, passes its settings to the
 * schedule service and the programmatic manager, gives its time zone to the time service, and
 * hands the content package and the response id to the subclass's applyPackage. The stored
 * settings then answer the reboot and audio filler queries. The playlist listener is kept in a
 * protected field so that subclasses can notify it.
 */
package com.elvivik.visioboxplayer.service;

import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.ProgrammaticManager;
import com.elvivik.visioboxplayer.data.responses.SyncResponse;
import com.elvivik.visioboxplayer.data.types.triggers.ScheduleTrigger;
import com.elvivik.visioboxplayer.medias.DefaultPlaylist;
import com.elvivik.visioboxplayer.medias.ExternalPlaylist;

import java.util.List;

import javax.inject.Inject;

/**
 * Holds the applied package's id and settings and hands its playlists to the playlist listener.
 */
public abstract class BasePackageService implements PackageService {

    public interface PlaylistListener {
        void onUpdataPlaylist(List<DefaultPlaylist> playlists, List<ExternalPlaylist> externals);
    }

    @Inject
    ScheduleService settingsManager;

    @Inject
    TimeService timeService;

    /**
     * -1 until a package is applied.
     */
    public int packageId = -1;

    protected SyncResponse.Settings settings;

    protected ProgrammaticManager scheduleManager = ProgrammaticManager.Companion.getInstance();

    protected MainApplication storage = MainApplication.getInstance();

    protected PlaylistListener playlistListener;

    /**
     * Subclasses build the playlists for the package here; packageId is the sync response's id.
     */
    protected abstract void applyPackage(SyncResponse.ContentPackage contentPackage, int packageId);

    /**
     * A trigger without a rule gets an empty one, which is always active.
     */
    protected void prepareTrigger(ScheduleTrigger trigger) {
        // A missing data block and a missing rrule both end with an empty Rule, so code that reads
        // the rule does not need null checks.
        if (trigger.data == null) {
            trigger.data = new ScheduleTrigger.Data(new ScheduleTrigger.Data.Rule());
        } else if (trigger.data.rrule == null) {
            trigger.data.rrule = new ScheduleTrigger.Data.Rule();
        }
    }

    @Override
    public void setPackage(SyncResponse sync) {
        // settings is replaced even when it is null. After a sync without settings, rebootOffline
        // and audioShuffle return false and audioHasContinue returns true.
        settings = sync.settings;
        if (settings != null) {
            settingsManager.setSettings(settings);
            scheduleManager.update(settings);
        }
        if (sync.configuration != null) {
            // Only a response with a configuration block changes the time zone; otherwise the time
            // service keeps its current zone.
            timeService.setTimeZone(sync.configuration.timezone);
        }
        if (sync.content_package != null) {
            // Without a content package, applyPackage is not called.
            applyPackage(sync.content_package, sync.id);
        }
    }

    public void setPlaylistListener(PlaylistListener playlistListener) {
        this.playlistListener = playlistListener;
    }

    public boolean rebootOffline() {
        return settings != null && settings.reboot_once_an_hour_when_offline;
    }

    /**
     * Without settings the server default, "continue_previous", applies.
     */
    public boolean audioHasContinue() {
        return settings == null || "continue_previous".equals(settings.audio_filler_behaviour);
    }

    public boolean audioShuffle() {
        return settings != null && settings.audio_filler_shuffle;
    }
}
