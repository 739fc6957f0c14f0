// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which the registry does not serve:
// only the members the app uses. Nothing is decoded: prepare() reports STATE_READY, and while
// playWhenReady is set the sources play one after another for their durations (see
// BaseMediaSource.getDurationUs) on the main looper. Moving to the next source of a
// ConcatenatingMediaSource reports a position discontinuity; the end of the last one reports
// STATE_ENDED.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> mListeners = new ArrayList<>();
    private final Runnable mPrepared = this::onPrepared;
    private final Runnable mSourceEnded = this::onSourceEnded;

    private MediaSource mSource;
    private MediaSource mCurrent;
    private int mState = STATE_IDLE;
    private boolean mPlayWhenReady;
    private float mVolume = 1f;
    // Position in the current source when playback last paused, and the uptime it last resumed.
    private long mPositionMs;
    private long mResumedAt;

    @Override
    public void addListener(EventListener listener) {
        mListeners.add(listener);
    }

    /**
     * Unlike ExoPlayer, which reports STATE_BUFFERING while it loads, this stub never reports
     * buffering: the state stays IDLE until the posted callback sets READY, or ENDED when there is
     * no source.
     */
    public void prepare(MediaSource mediaSource) {
        mHandler.removeCallbacks(mSourceEnded);
        mSource = mediaSource;
        mCurrent = null;
        mPositionMs = 0;
        mState = STATE_IDLE;
        mHandler.removeCallbacks(mPrepared);
        mHandler.post(mPrepared);
    }

    @Override
    public int getPlaybackState() {
        return mState;
    }

    @Override
    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady == playWhenReady) {
            return;
        }
        mPlayWhenReady = playWhenReady;
        if (mState == STATE_READY) {
            if (playWhenReady) {
                resume();
            } else {
                pause();
            }
        }
        notifyState();
    }

    public float getVolume() {
        return mVolume;
    }

    /**
     * The value is only stored here, whereas ExoPlayer applies it to the audio it plays.
     */
    public void setVolume(float volume) {
        mVolume = volume;
    }

    @Override
    public void stop() {
        mHandler.removeCallbacks(mPrepared);
        mHandler.removeCallbacks(mSourceEnded);
        mSource = null;
        mCurrent = null;
        if (mState != STATE_IDLE) {
            mState = STATE_IDLE;
            notifyState();
        }
    }

    @Override
    public void release() {
        stop();
        mListeners.clear();
    }

    private List<MediaSource> sources() {
        if (mSource instanceof ConcatenatingMediaSource) {
            return ((ConcatenatingMediaSource) mSource).getSources();
        }
        return mSource == null ? Collections.emptyList() : Collections.singletonList(mSource);
    }

    private void onPrepared() {
        List<MediaSource> sources = sources();
        mCurrent = sources.isEmpty() ? null : sources.get(0);
        mState = mCurrent == null ? STATE_ENDED : STATE_READY;
        if (mState == STATE_READY && mPlayWhenReady) {
            resume();
        }
        notifyState();
    }

    private void onSourceEnded() {
        List<MediaSource> sources = sources();
        int index = sources.indexOf(mCurrent);
        mPositionMs = 0;
        if (index >= 0 && index + 1 < sources.size()) {
            mCurrent = sources.get(index + 1);
            resume();
            for (EventListener listener : new ArrayList<>(mListeners)) {
                listener.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION);
            }
            return;
        }
        mCurrent = null;
        mState = STATE_ENDED;
        notifyState();
    }

    private void resume() {
        mResumedAt = SystemClock.uptimeMillis();
        long durationMs = BaseMediaSource.getDurationUs(mCurrent) / 1000;
        mHandler.postDelayed(mSourceEnded, Math.max(0, durationMs - mPositionMs));
    }

    private void pause() {
        mHandler.removeCallbacks(mSourceEnded);
        mPositionMs += SystemClock.uptimeMillis() - mResumedAt;
    }

    private void notifyState() {
        for (EventListener listener : new ArrayList<>(mListeners)) {
            listener.onPlayerStateChanged(mPlayWhenReady, mState);
        }
    }
}
