/*
 * Keeps the activity immersive. The immersive flags are set on resume and whenever the window
 * regains focus. A visibility listener notices when the fullscreen flag drops and schedules the
 * hide again after Config.expanding seconds. onPause cancels any pending hide.
 */
package com.elvivik.visioboxplayer;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.TimeUnit;

/**
 * Full screen without system bars; bars brought up by the user are hidden again after the
 * expanding timeout (Config.expanding, seconds).
 */
public class ImmersiveAppCompatActivity extends AppCompatActivity {
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single runnable instance lets removeCallbacks cancel the earlier scheduled hide.
     */
    private final Runnable mHideRunnable = this::hideSystemUi;

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            // A cleared fullscreen bit means the bars are showing. Example: expanding=10 hides
            // them 10,000 ms later, and each new reveal restarts the timer.
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                mHandler.removeCallbacks(mHideRunnable);
                mHandler.postDelayed(mHideRunnable, TimeUnit.SECONDS.toMillis(Config.INSTANCE.getExpanding()));
            }
        });
        hideSystemUi();
    }

    @Override
    protected void onPause() {
        // Cancelled so that no hide fires while the activity is paused.
        mHandler.removeCallbacks(mHideRunnable);
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUi();
        }
    }

    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
    }
}
