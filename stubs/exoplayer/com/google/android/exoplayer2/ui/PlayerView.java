// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which the registry does not serve:
// only the members the app uses.
// A plain view: it shows nothing of the video.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private Player mPlayer;
    private boolean mUseController = true;

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Player getPlayer() {
        return mPlayer;
    }

    public void setPlayer(Player player) {
        mPlayer = player;
    }

    public boolean getUseController() {
        return mUseController;
    }

    public void setUseController(boolean useController) {
        mUseController = useController;
    }

    /**
     * Does nothing here, unlike ExoPlayer, which hides the controls.
     */
    public void hideController() {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
