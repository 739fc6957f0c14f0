// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which the registry does not serve:
// only the members the app uses.
package com.google.android.exoplayer2.source;

public abstract class BaseMediaSource implements MediaSource {
    /**
     * Nothing is read from the media, so a source that is not clipped plays for this fixed time.
     */
    public static final long DEFAULT_DURATION_US = 10_000_000L;

    /**
     * Stand-in only (not an ExoPlayer member): how long the player spends on this source.
     */
    protected long getDurationUs() {
        return DEFAULT_DURATION_US;
    }

    public static long getDurationUs(MediaSource source) {
        return source instanceof BaseMediaSource ? ((BaseMediaSource) source).getDurationUs() : DEFAULT_DURATION_US;
    }
}
