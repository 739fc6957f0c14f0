package com.elvivik.visioboxplayer.playlists;

import static android.util.Log.INFO;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.elvivik.visioboxplayer.CorrectTime;
import com.elvivik.visioboxplayer.DefaultPlayer;
import com.elvivik.visioboxplayer.Journal;
import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.components.log.Log;
import com.elvivik.visioboxplayer.data.dao.PlaybackEntity;
import com.elvivik.visioboxplayer.data.types.triggers.ScheduleTrigger;
import com.elvivik.visioboxplayer.medias.BasePlaylist;
import com.elvivik.visioboxplayer.medias.DefaultMedia;
import com.elvivik.visioboxplayer.medias.DefaultPlaylist;
import com.elvivik.visioboxplayer.medias.ExternalPlaylist;
import com.elvivik.visioboxplayer.medias.Media;
import com.elvivik.visioboxplayer.service.BasePackageService;
import com.elvivik.visioboxplayer.service.DefaultPackageService;
import com.elvivik.visioboxplayer.service.ExternalManager;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Chooses what the player shows next: a pushed external playlist first, then the first schedule
 * playlist whose rule matches the current time, else the package fillers. Runs on the main
 * thread; package updates and external pushes from other threads are posted to it.
 */
public class DefaultPlaylistManager implements BasePackageService.PlaylistListener, ExternalManager.ExternalListener {
    /**
     * While nothing is to be played the choice is made again after this time.
     */
    private static final long IDLE_RETRY_MILLIS = TimeUnit.SECONDS.toMillis(10);
    /**
     * Fillers are shuffled into runs of about this many seconds (up to twice as long).
     */
    private static final int FILLER_PERIOD = 600;

    @Inject
    DefaultPackageService packageService;
    @Inject
    Journal journal;
    @Inject
    ExternalManager externalManager;

    private final DefaultPlayer mPlayer;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks can cancel a pending retry. A new lambda on
     * each post would never match it.
     */
    private final Runnable mPlayRunnable = this::play;

    private List<DefaultPlaylist> mPlaylists = new ArrayList<>();
    private List<ExternalPlaylist> mExternals = new ArrayList<>();
    private final LinkedList<Media> mFillers = new LinkedList<>();
    @Nullable
    private ExternalPlaylist mExternal;
    /**
     * The playlist of the item playing, whose audio tracks go with it; null for fillers.
     */
    @Nullable
    private BasePlaylist mCurrent;
    private boolean mStarted;
    /**
     * Set while idle, so the log line and waitPlay happen once per idle spell rather than on every
     * retry.
     */
    private boolean mWaiting;

    public DefaultPlaylistManager(DefaultPlayer player) {
        mPlayer = player;
        MainApplication.getInstance().getAppComponent().inject(this);
        packageService.setPlaylistListener(this);
        externalManager.registerListener(this);
    }

    public void start() {
        mStarted = true;
        // Cleared so that after a restart waitPlay is called again if there is still nothing to
        // play.
        mWaiting = false;
        play();
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mPlayRunnable);
    }

    /**
     * Plays the next item, or waits when there is none.
     */
    public void play() {
        // Drop any queued retry first, so a direct call and a pending retry never both choose an
        // item.
        mHandler.removeCallbacks(mPlayRunnable);
        if (!mStarted) {
            return;
        }
        Media media = next();
        // Anything that is not a DefaultMedia, including null, counts as nothing to play.
        if (media instanceof DefaultMedia) {
            mWaiting = false;
            mPlayer.play((DefaultMedia) media);
            return;
        }
        if (!mWaiting) {
            Log.println(INFO, DefaultPlaylistManager.class, "Nothing to play");
            mWaiting = true;
            mPlayer.waitPlay();
        }
        // Retries every IDLE_RETRY_MILLIS until something plays or stop() is called.
        mHandler.postDelayed(mPlayRunnable, IDLE_RETRY_MILLIS);
    }

    public void updateJournal(@Nullable PlaybackEntity entity) {
        if (entity == null) {
            return;
        }
        entity.setEnd(new Date());
        journal.add(entity);
    }

    @Nullable
    public Media nextAudio() {
        BasePlaylist playlist = mCurrent;
        // Audio follows only a playlist. For fillers (mCurrent null) or when stopped there is
        // none.
        return mStarted && playlist != null ? playlist.nextAudio() : null;
    }

    @Override
    public void onUpdataPlaylist(List<DefaultPlaylist> playlists, List<ExternalPlaylist> externals) {
        // Posted so the lists are replaced only on the main thread, never in the middle of next().
        mHandler.post(() -> {
            Log.println(INFO, DefaultPlaylistManager.class, "Playlists: %d, external: %d", playlists.size(), externals.size());
            mPlaylists = playlists;
            mExternals = externals;
            // A pushed external playlist and queued fillers from the old lists are dropped.
            mExternal = null;
            mFillers.clear();
            // Only when idle. While an item plays, the new lists are used from the next choice on.
            if (mWaiting) {
                play();
            }
        });
    }

    @Override
    public void pushExternalPlaylist(int id) {
        mHandler.post(() -> {
            // An id that is not among the current externals is ignored.
            for (ExternalPlaylist playlist : mExternals) {
                if (playlist.getId() == id) {
                    Log.println(INFO, DefaultPlaylistManager.class, "External playlist %d", id);
                    // Rewinds the playlist, so a repeated push plays it from its first item.
                    playlist.toStart();
                    mExternal = playlist;
                    mPlayer.pushExternal();
                    return;
                }
            }
        });
    }

    @Nullable
    private Media next() {
        ExternalPlaylist external = mExternal;
        if (external != null) {
            Media media = external.nextMedia();
            if (media != null) {
                mCurrent = external;
                return media;
            }
            // Once the external playlist is exhausted it is dropped, and the schedule decides
            // again on this same call.
            mExternal = null;
        }

        LocalDateTime now = CorrectTime.get().toLocalDateTime();
        // List order is priority: the first playlist whose rule is active wins.
        for (DefaultPlaylist playlist : mPlaylists) {
            if (isActive(playlist.getRrule(), now)) {
                // Leftover fillers are discarded, so fillers start from a fresh shuffle after the
                // schedule stops matching.
                mFillers.clear();
                mCurrent = playlist;
                return playlist.nextMedia();
            }
        }

        mCurrent = null;
        if (mFillers.isEmpty()) {
            List<Media> fillers = packageService.shuffleFillers(FILLER_PERIOD, FILLER_PERIOD);
            if (fillers != null) {
                // Chains each filler to the one after it. The last filler gets no link here.
                for (int i = 0; i + 1 < fillers.size(); i++) {
                    fillers.get(i).setNext(fillers.get(i + 1));
                }
                mFillers.addAll(fillers);
            }
        }
        // Null when the shuffle gave nothing, which makes play() wait.
        return mFillers.poll();
    }

    /**
     * The rule's dates are wall-clock times written as UTC, as rrule does. A rule has no
     * frequency here, so interval and count are not applied: it matches when the time is within
     * dtstart..until and every given by* list holds the current value (byweekday 0 is Monday;
     * negative month and year days count from the end).
     */
    static boolean isActive(ScheduleTrigger.Data.Rule rule, LocalDateTime now) {
        // The rule's fields are read as UTC to get wall-clock values. isBefore and isAfter are
        // strict, so dtstart and until themselves match.
        if (rule.dtstart != null && now.isBefore(new LocalDateTime(rule.dtstart.getTime(), DateTimeZone.UTC))) {
            return false;
        }
        if (rule.until != null && now.isAfter(new LocalDateTime(rule.until.getTime(), DateTimeZone.UTC))) {
            return false;
        }
        int monthDay = now.getDayOfMonth();
        int yearDay = now.getDayOfYear();
        // fromEnd gives a negative index. On 31 January, 31 - 31 - 1 = -1, so -1 is the last day.
        // On 366 in a leap year, 366 - 366 - 1 = -1. Joda weekdays run from Monday 1 to Sunday 7,
        // and the -1 turns them into 0..6.
        return matches(rule.bymonth, now.getMonthOfYear(), now.getMonthOfYear())
                && matches(rule.byweekno, now.getWeekOfWeekyear(), now.getWeekOfWeekyear())
                && matches(rule.byyearday, yearDay, yearDay - now.dayOfYear().getMaximumValue() - 1)
                && matches(rule.bymonthday, monthDay, monthDay - now.dayOfMonth().getMaximumValue() - 1)
                && matches(rule.byweekday, now.getDayOfWeek() - 1, now.getDayOfWeek() - 1)
                && matches(rule.byhour, now.getHourOfDay(), now.getHourOfDay());
    }

    private static boolean matches(int[] values, int value, int fromEnd) {
        // A null or empty list puts no restriction on that field.
        if (values == null || values.length == 0) {
            return true;
        }
        for (int v : values) {
            if (v == value || v == fromEnd) {
                return true;
            }
        }
        return false;
    }
}
