// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which the registry does not serve:
// only the members the app uses.
package com.google.android.exoplayer2.source;

public final class ClippingMediaSource extends BaseMediaSource {
    private final long mStartUs;
    private final long mEndUs;

    /**
     * The wrapped source is ignored, unlike ExoPlayer.
     */
    public ClippingMediaSource(MediaSource mediaSource, long startPositionUs, long endPositionUs) {
        mStartUs = startPositionUs;
        mEndUs = endPositionUs;
    }

    @Override
    protected long getDurationUs() {
        return Math.max(0, mEndUs - mStartUs);
    }
}
