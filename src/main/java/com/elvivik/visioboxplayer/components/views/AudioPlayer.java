/*
 * Plays audio tracks one after another on a single ExoPlayer instance. play() resumes a prepared
 * track or asks the DefaultPlaylistManager for the next one, and each track that ends triggers
 * another nextAudio() call, until the manager returns null. audioBehaviour either pauses the
 * current track or drops it, and mLoaded records which of the two cases play() will meet.
 * setPlaylistManager must be called before play(), since playNext reads the manager without a null
 * check.
 */
package com.elvivik.visioboxplayer.components.views;

import static android.util.Log.INFO;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.components.log.Log;
import com.elvivik.visioboxplayer.medias.Media;
import com.elvivik.visioboxplayer.playlists.DefaultPlaylistManager;

import java.util.concurrent.TimeUnit;

/**
 * Plays the audio tracks of the current playlist while items without their own sound are shown.
 */
public class AudioPlayer implements Player.EventListener {
    private final SimpleExoPlayer mPlayer;
    private final DefaultDataSourceFactory mDataSourceFactory;
    private DefaultPlaylistManager mPlaylistManager;
    /**
     * A track is prepared; it may be paused.
     */
    private boolean mLoaded;

    public AudioPlayer() {
        Context context = MainApplication.getInstance();
        mPlayer = ExoPlayerFactory.newSimpleInstance(context);
        mPlayer.addListener(this);
        mDataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "displayclient"));
    }

    public void setPlaylistManager(DefaultPlaylistManager playlistManager) {
        mPlaylistManager = playlistManager;
    }

    /**
     * Silences the track for an item with its own sound: paused to go on later, or dropped so that
     * the next track starts.
     */
    public void audioBehaviour(boolean continuePrevious) {
        if (continuePrevious) {
            mPlayer.setPlayWhenReady(false);
        } else {
            mLoaded = false;
            mPlayer.stop();
        }
    }

    public void play() {
        // If mLoaded is true a source is prepared, so playback is only resumed; after a stop or an
        // error, the next track is fetched instead.
        if (mLoaded) {
            mPlayer.setPlayWhenReady(true);
        } else {
            playNext();
        }
    }

    private void playNext() {
        Media media = mPlaylistManager.nextAudio();
        if (media == null) {
            mLoaded = false;
            mPlayer.stop();
            return;
        }
        String url = media.getMain().url;
        Log.println(INFO, AudioPlayer.class, "Play audio: %s, duration: %.2f", url, media.getDuration());
        MediaSource source = new ExtractorMediaSource.Factory(mDataSourceFactory).createMediaSource(Uri.parse(url));
        // Example: a duration of 12.5 s gives 12500 ms, that is 12,500,000 µs, and the track is
        // cut there. A duration of 0 or less plays the whole file.
        if (media.getDuration() > 0) {
            source = new ClippingMediaSource(source, 0, TimeUnit.MILLISECONDS.toMicros((long) (media.getDuration() * 1000)));
        }
        mLoaded = true;
        mPlayer.prepare(source);
        mPlayer.setPlayWhenReady(true);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only a track that ends while it is meant to play moves the list on; a paused player that
        // reaches the end does not advance.
        if (playWhenReady && playbackState == Player.STATE_ENDED) {
            playNext();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // After a playback error the track is dropped but no new one starts; the next play() call
        // fetches a fresh track instead of resuming the failed one.
        mLoaded = false;
        mPlayer.stop();
    }
}
