// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which the registry does not serve:
// only the members the app uses.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource extends BaseMediaSource {
    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        /**
         * Ignores the uri; fetches no manifest.
         */
        public DashMediaSource createMediaSource(Uri uri) {
            return new DashMediaSource();
        }
    }
}
