/*
 * A player screen. It injects its services, keeps the screen on, and places its window from the
 * Config values. It reports the display size to telemetry, then starts package initialisation and
 * the background service. Lifecycle calls are forwarded to the player. The player's state
 * callbacks show or hide the wait view, and key handling opens or closes the menu.
 */
package com.elvivik.visioboxplayer;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.elvivik.visioboxplayer.components.views.AppMenuView;
import com.elvivik.visioboxplayer.data.requests.ReceiverRequest;
import com.elvivik.visioboxplayer.service.BackgroundService;
import com.elvivik.visioboxplayer.service.CommandManager;
import com.elvivik.visioboxplayer.service.DefaultPackageService;

import javax.inject.Inject;

/**
 * Plays the package in the window set in Config. Ctrl+N opens the settings menu, Esc or Back
 * closes it without saving.
 */
public class AppActivity extends ImmersiveAppCompatActivity implements DefaultPlayer.OnStateListener {

    @Inject
    CommandManager mCommandManager;
    @Inject
    DefaultPackageService mPackageService;

    private DefaultPlayer mPlayer;
    private AppMenuView mMenu;
    private View mWaitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().getAppComponent().inject(this);

        setContentView(R.layout.activity_app);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mPlayer = findViewById(R.id.player);
        mMenu = findViewById(R.id.app_menu);
        mWaitView = findViewById(R.id.app_wait);

        mPlayer.setOnStateListener(this);
        mMenu.registerActivity(this);

        Config config = Config.INSTANCE;
        // The Config getters prefer unsaved pending values over stored ones, so any pending window
        // edit is applied here too.
        setDisplayParam(config.getX(), config.getY(), config.getWidth(), config.getHeight(), config.getRotation());

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ReceiverRequest.Telemetry.setResolution(metrics.widthPixels, metrics.heightPixels);

        new InitPackageTask(mPackageService, mCommandManager).execute();
        startService(new Intent(this, BackgroundService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPlayer.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlayer.onResume();
    }

    @Override
    protected void onPause() {
        // The player is paused before super.onPause(), mirroring onResume, where it resumes after
        // super.
        mPlayer.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Like onPause, the player stops before the activity's own stop runs.
        mPlayer.onStop();
        super.onStop();
    }

    @Override
    public void onState(int state) {
        // Only the WAIT state shows the wait view; every other state hides it.
        mWaitView.setVisibility(state == DefaultPlayer.WAIT ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back only closes the menu; the player is never left this way.
        if (mMenu.getVisibility() == View.VISIBLE) {
            closeMenu();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ESCAPE:
                if (mMenu.getVisibility() == View.VISIBLE) {
                    closeMenu();
                }
                // Escape is consumed even when the menu is hidden, so it never reaches the default
                // handling.
                return true;
            case KeyEvent.KEYCODE_N:
                // This applies only with Ctrl held and the menu hidden; a plain N, or Ctrl+N while
                // the menu is open, goes to super.
                if (event.isCtrlPressed() && mMenu.getVisibility() != View.VISIBLE) {
                    openMenu();
                    return true;
                }
                return super.onKeyUp(keyCode, event);
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * The menu is opened and updated before it becomes visible, and it takes focus so that key
     * events reach it.
     */
    private void openMenu() {
        mMenu.open();
        mMenu.update();
        mMenu.setVisibility(View.VISIBLE);
        mMenu.requestFocus();
    }

    /**
     * Hides the menu and shows the saved window again, dropping any unsaved preview.
     */
    public void closeMenu() {
        mMenu.close();
        mMenu.setVisibility(View.GONE);
    }

    /**
     * Places the window at x, y with size w x h (a zero width or height means the whole screen)
     * and requests the ActivityInfo orientation rotation.
     */
    public void setDisplayParam(int x, int y, int w, int h, int rotation) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Example: w=0, h=720 gives the whole screen at 0,0 with MATCH_PARENT. x=100, y=50, w=640,
        // h=360 gives a 640x360 window whose top-left corner is at 100,50.
        boolean whole = w <= 0 || h <= 0;
        // TOP|START makes params.x and params.y offsets from the top-left corner.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = whole ? 0 : x;
        params.y = whole ? 0 : y;
        params.width = whole ? ViewGroup.LayoutParams.MATCH_PARENT : w;
        params.height = whole ? ViewGroup.LayoutParams.MATCH_PARENT : h;
        getWindow().setAttributes(params);

        // The orientation is requested only when it differs, so repeated calls do not re-request
        // the orientation already in force.
        if (getRequestedOrientation() != rotation) {
            setRequestedOrientation(rotation);
        }
    }
}
