// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which the registry does not serve:
// only the members the app uses.
package com.google.android.exoplayer2.source;

import java.util.ArrayList;
import java.util.List;

public final class ConcatenatingMediaSource extends BaseMediaSource {
    private final List<MediaSource> mSources = new ArrayList<>();

    public void addMediaSource(MediaSource mediaSource) {
        mSources.add(mediaSource);
    }

    public void removeMediaSource(int index) {
        mSources.remove(index);
    }

    public void clear() {
        mSources.clear();
    }

    public int getSize() {
        return mSources.size();
    }

    /**
     * Stand-in only: the live list the player walks through.
     */
    public List<MediaSource> getSources() {
        return mSources;
    }
}
