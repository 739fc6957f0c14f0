/*
 * Lays out a MediaView and a WidgetsView from the view_player layout and keeps them in step with
 * the player's size and lifecycle. Item positions arrive in pixels of a 1920x1080 reference screen
 * (1080x1920 in portrait). They are turned into fractions of that screen, which the media view
 * scales to the real size. onSizeChanged sets the orientation that setPercentPosition reads, so a
 * position set before the first size change is scaled as landscape. Subclasses must handle the
 * media view's completion callback.
 */
package com.elvivik.visioboxplayer.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.elvivik.visioboxplayer.FaceHistory;
import com.elvivik.visioboxplayer.R;
import com.elvivik.visioboxplayer.data.dao.PlaybackEntity;
import com.elvivik.visioboxplayer.data.types.content.ContentItem;
import com.elvivik.visioboxplayer.medias.Media;

/**
 * The media view with the widgets over it. Positions in the package are pixels of a 1920x1080
 * screen (1080x1920 when the player is taller than wide).
 */
public abstract class BasePlayer extends RelativeLayout implements MediaView.OnCompletionListener {
    private final static int ORIGINAL_HEIGHT = 1080;
    private final static int ORIGINAL_WIDTH = 1920;

    /**
     * The field is static, so all players share this one FaceHistory.
     */
    protected static final FaceHistory mFaceHistory = FaceHistory.Companion.getInstance();

    protected MediaView mMediaView;
    protected WidgetsView mWidgetsView;
    protected PlaybackEntity playbackEntity;

    private boolean mPortrait;

    public BasePlayer(Context context) {
        super(context);
        init();
    }

    public BasePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BasePlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_player, this);
        mMediaView = findViewById(R.id.media_view);
        mWidgetsView = findViewById(R.id.widgets_view);
        mMediaView.setOnCompletionListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A square size counts as landscape, because only h > w sets portrait.
        mPortrait = h > w;
        mWidgetsView.setOrientation(mPortrait);
        mMediaView.setResolution(w, h);
        // The media view's margins depend on this size; they are set after the current layout pass.
        post(() -> mMediaView.layoutWidget(0, 0, getWidth(), getHeight()));
    }

    public void setPlayerVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setPercentPosition(@Nullable ContentItem.PlaybackItemData.Position position) {
        if (position == null) {
            mMediaView.setPercentPosition(0, 0, 1, 1);
        } else {
            // Example in portrait: x=540 and width=540 give a left of 0.5 and a width of 0.5 of
            // the 1080-pixel width, and y=960 gives a top of 0.5 of the 1920-pixel height.
            int viewportWidth = mPortrait ? ORIGINAL_HEIGHT : ORIGINAL_WIDTH;
            int viewportHeight = mPortrait ? ORIGINAL_WIDTH : ORIGINAL_HEIGHT;
            mMediaView.setPercentPosition((float) position.x / viewportWidth, (float) position.y / viewportHeight,
                    (float) position.width / viewportWidth, (float) position.height / viewportHeight);
        }
        // Lays the view out again at once with the current size, so the new fractions take effect
        // without waiting for a size change.
        mMediaView.layoutWidget(0, 0, getWidth(), getHeight());
    }

    /**
     * Starts the journal row of the item and the collection of the faces seen while it plays.
     */
    public void setItemInfo(Media media) {
        // A new entity is made for each item and passed straight to the shared FaceHistory, so
        // faces seen from here on belong to this item.
        playbackEntity = new PlaybackEntity(media.getPackageId(), media.getTriggerId(), media.getPlaybackItemId());
        mFaceHistory.setItem(playbackEntity);
    }

    public void stop() {
        mMediaView.stop();
        mMediaView.stopHtml();
        setPlayerVisible(false);
    }

    public void onStart() {
        mMediaView.onStart();
    }

    public void onResume() {
        mMediaView.onResume();
    }

    public void onPause() {
        mMediaView.onPause();
    }

    public void onStop() {
        mMediaView.onStop();
    }
}
