/*
 * A launch screen that walks the device through a fixed sequence of permission requests, then
 * hands off to the real screen. onCreate may first ask for device administrator rights. Each
 * system result then re-enters requestPermissions with a step code: it asks for screen capture on
 * Lollipop and later, then for external storage, and finally calls start(). start() checks the
 * storage directories, opens ActivationActivity, UpdateActivity or AppActivity, and finishes
 * itself. Any refusal shows one of three blocking dialogs whose Exit button closes the app. While
 * resumed, the activity holds a timed screen wake lock, guarded by mLock and released in
 * onDestroy.
 */
package com.elvivik.visioboxplayer;

import static android.util.Log.INFO;
import static android.util.Log.WARN;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elvivik.visioboxplayer.activation.ActivationActivity;
import com.elvivik.visioboxplayer.components.log.Log;
import com.elvivik.visioboxplayer.data.dao.StartEntity;
import com.elvivik.visioboxplayer.helpers.LocaleHelper;
import com.elvivik.visioboxplayer.helpers.ScreenshotManager;
import com.elvivik.visioboxplayer.utils.FilesUtils;

import java.io.File;

import javax.inject.Inject;

/**
 * При создании Activity запрашиваем права администратора,
 * разрешение на захват экрана (для скриншотов) и права на чтение и запись
 * во внешнюю память, затем запускаем основной Activity.
 */

public class MainActivity extends ImmersiveAppCompatActivity {

    /**
     * REQUEST_MEDIA_PROJECTION and REQUEST_EXTERNAL_STORAGE also serve as step thresholds in
     * requestPermissions, so keeping 2 < 3 keeps screen capture ahead of storage.
     * ENABLE_ADMIN_REQUEST_CODE is only matched in onActivityResult.
     */
    private static final int ENABLE_ADMIN_REQUEST_CODE = 1;
    private static final int REQUEST_MEDIA_PROJECTION = 2;
    private static final int REQUEST_EXTERNAL_STORAGE = 3;


    /**
     * preferences, journal, screenshotManager and anrWatchDog stay null until onCreate calls the
     * app component's inject(this), so nothing may use them before that.
     */
    @Inject
    protected SharedPreferences preferences;
    @Inject
    protected Journal journal;
    @Inject
    protected ScreenshotManager screenshotManager;

    private MainApplication mApplication;

    /**
     * Guards mWakeLock, which onResume creates and acquires and onDestroy releases.
     */
    private final Object mLock = new Object();
    private PowerManager.WakeLock mWakeLock;
    /**
     * Set only in onCreate, and only while the device is not yet initialized; requestDeviceAdmin
     * requires it to be set.
     */
    private DevicePolicyManager mDevicePM;
    /**
     * Three prompts built in onCreate. Index 0 follows refused admin rights, 1 follows denied
     * storage permission, and 2 appears when start() cannot create the directories.
     */
    private AlertDialog.Builder[] mAllerts = new AlertDialog.Builder[3];

    @Inject
    protected ANRWatchDog anrWatchDog;

    @Override
    protected void attachBaseContext(Context base) {
        // The base context goes through LocaleHelper.onAttach with "ru" before the superclass
        // receives it, so the rest of the activity works on the context that call returns.
        super.attachBaseContext(LocaleHelper.onAttach(base, "ru"));
    }

    @SuppressLint("MissingSuperCall")
    @Override
    @SuppressWarnings("StatementWithEmptyBody")
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        System.out.println("CODE:" + requestCode);
        // Results for the admin and screen capture steps arrive here; storage results come through
        // onRequestPermissionsResult instead.
        switch (requestCode) {
            case ENABLE_ADMIN_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // Admin granted: the sequence restarts at step 0, which on Lollipop and later
                    // asks for screen capture next.
                    requestPermissions(0);
                } else {
                    // Admin refused: the non-cancelable dialog lets the user retry through
                    // requestDeviceAdmin or exit.
                    mAllerts[0].show();
                }
                break;
            case REQUEST_MEDIA_PROJECTION:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The screenshot manager gets the result whatever resultCode is, and the
                    // sequence moves on to the storage step, so a refused capture does not stop
                    // startup.
                    screenshotManager.onActivityResult(resultCode, intent);
                    requestPermissions(REQUEST_MEDIA_PROJECTION);
                }
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        mApplication = MainApplication.getInstance();
        mApplication.getAppComponent().inject(this);

        Log.println(INFO, MainActivity.class, "Start v" + BuildConfig.VERSION_NAME);

        try {
            // Any exception from configuring or starting the watchdog is swallowed, so the launch
            // sequence still runs.
            anrWatchDog.setReportMainThreadOnly().start();
        } catch (Exception ignored) {
        }

        // A null bundle means a fresh launch, so recreation after a configuration change logs no
        // second StartEntity.
        if (savedInstanceState == null) {
            journal.add(new StartEntity());
        }

        // All three dialogs share this title and cannot be dismissed by back or an outside touch;
        // each then gets its own message and buttons.
        for (int i = 0; i < mAllerts.length; i++) {
            mAllerts[i] = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            mAllerts[i].setTitle(getString(R.string.grant_access));
            mAllerts[i].setCancelable(false);
        }

        mAllerts[0].setMessage(getString(R.string.admin_activate));
        mAllerts[0].setPositiveButton(getString(R.string.activate), (dialogInterface, i) -> requestDeviceAdmin());
        mAllerts[0].setNegativeButton(getString(R.string.exit), (dialogInterface, i) -> {
            finish();
            AndroidUtils.exitApplicationAnRemoveFromRecent(this);
        });

        mAllerts[1].setMessage(getString(R.string.permission_never));
        mAllerts[1].setNegativeButton(getString(R.string.exit), (dialogInterface, i) -> {
            finish();
            AndroidUtils.exitApplicationAnRemoveFromRecent(this);
        });

        // Replaces the shared title set in the loop.
        mAllerts[2].setTitle(getString(R.string.start_error_title));
        mAllerts[2].setMessage(getString(R.string.start_error));
        mAllerts[2].setNegativeButton(getString(R.string.exit), (dialogInterface, i) -> {
            finish();
            AndroidUtils.exitApplicationAnRemoveFromRecent(this);
        });

        boolean adminRequested = false;
        // Admin rights are only sought before the device is initialized. After that, or without a
        // DevicePolicyManager, the activity goes straight to the permission steps.
        if (!Config.INSTANCE.isDeviceInitialized()) {
            mDevicePM = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
            if (mDevicePM != null) {
                adminRequested = requestDeviceAdmin();
            }
        }

        // While admin is asked for, the sequence starts from step 0 once it is granted.
        if (!adminRequested) {
            // Step 1 acts like step 0: both are below REQUEST_MEDIA_PROJECTION, so screen capture
            // is requested first.
            requestPermissions(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (mLock) {
            // isHeld covers a timed acquire that has already lapsed. A failure to release is
            // ignored so teardown completes.
            if (mWakeLock != null && mWakeLock.isHeld()) {
                try {
                    mWakeLock.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    @SuppressWarnings("StatementWithEmptyBody")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // Only the first result is checked, which is READ_EXTERNAL_STORAGE given the order of
            // the request; an empty array counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Passing REQUEST_EXTERNAL_STORAGE (3) clears both request thresholds and goes
                // straight to start().
                requestPermissions(requestCode);
            } else {
                mAllerts[1].show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // close system dialogs
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // keep the screen on with a timed wake lock
        synchronized (mLock) {
            // The lock is created once per activity instance and reused on later resumes.
            if (mWakeLock == null) {
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                if (powerManager != null) {
                    mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());
                    // Each resume only renews the timeout, so the one release in onDestroy frees it.
                    mWakeLock.setReferenceCounted(false);
                }
            }
            // The timed acquire lets the lock lapse on its own 600000 ms after the latest resume,
            // even if onDestroy never runs.
            mWakeLock.acquire(600000L /*10 minutes*/);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The window flags are added on every start, so the activity shows over the lock screen
        // and turns the display on.
        unlockScreen();
    }

    /**
     * Проверяет наличие дректорий, при возможности, создает.
     */
    private boolean checkRequire() {
        String internal = mApplication.getInternalStorage();
        String external = mApplication.getExternalStorage();

        // With no stored external path, it uses <external storage>/Elvivik and saves it under
        // provider.storage.
        if (external == null) {
            File file = Environment.getExternalStorageDirectory();

            if (file != null) {
                external = file.getPath() + "/Elvivik";
                preferences.edit().putString("provider.storage", external).apply();
            }
        }

        // External is still null here only when the external storage directory was unavailable.
        // Internal is then reused as external, but only if the app's external files directory
        // exists and differs from internal.
        if (internal != null && external == null) {
            File dir = getExternalFilesDir(null);
            if (dir != null && !internal.equals(dir.getPath())) {
                external = internal;
                preferences.edit().putString("provider.storage", internal).apply();
            }
        }

        // Succeeds only when both roots are known and every directory exists; a null root skips
        // mkDirs entirely.
        return (internal != null && external != null && mkDirs(internal, external));
    }

    /**
     * Проверяет и создает директории
     */
    private boolean mkDirs(@NonNull String internal, @NonNull String external) {
        // The && chain stops at the first directory that cannot be made and leaves later ones
        // untouched. Logs and playlists go under internal, everything else under external; for
        // example, external E gives E/update/ and E/contents/videos/.
        return FilesUtils.mkdirsIfNotExists(internal + BuildConfig.LOGS_DIR) &&
                FilesUtils.mkdirsIfNotExists(external + BuildConfig.UPDATE_DIR) &&
                FilesUtils.mkdirsIfNotExists(external + BuildConfig.CONTENT_DIR) &&
                FilesUtils.mkdirsIfNotExists(external + BuildConfig.CONTENT_DIR + BuildConfig.VIDEOS_DIR) &&
                FilesUtils.mkdirsIfNotExists(external + BuildConfig.CONTENT_DIR + BuildConfig.AUDIOS_DIR) &&
                FilesUtils.mkdirsIfNotExists(external + BuildConfig.CONTENT_DIR + BuildConfig.IMAGES_DIR) &&
                FilesUtils.mkdirsIfNotExists(external + BuildConfig.CONTENT_DIR + BuildConfig.WIDGETS_DIR) &&
                FilesUtils.mkdirsIfNotExists(external + BuildConfig.CONTENT_DIR + BuildConfig.VAST_DIR) &&
                FilesUtils.mkdirsIfNotExists(external + BuildConfig.CONTENT_DIR + BuildConfig.SOURCE_DIR) &&
                FilesUtils.mkdirsIfNotExists(internal + BuildConfig.PLAYLISTS_DIR);
    }

    /**
     * Запрос прав администратора устройства
     * @return true, если запрос отправлен
     */
    private boolean requestDeviceAdmin() {
        ComponentName mAdminComponent = new ComponentName(this, MyDevicePolicyReceiver.class);
        // If admin is already active, this returns false, so onCreate proceeds directly to
        // requestPermissions(1).
        if (!mDevicePM.isAdminActive(mAdminComponent)) {
            try {
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mAdminComponent);
                startActivityForResult(intent, ENABLE_ADMIN_REQUEST_CODE);
                return true;
            } catch (Exception e) {
                Log.println(INFO, MainActivity.class, "Device administrator is not supported");
            }
        }
        return false;
    }

    /**
     * Запрос прав на запись дополнительной памяти приложения.
     * Запрос выполняется, только если не выдано ни одно из прав.
     */
    private boolean requestPermissionStorage() {
        // For example, if READ is granted and WRITE is not, available is false, the method returns
        // true and no prompt appears.
        boolean available = ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);

        if (!available) {
            return true;
        }

        ActivityCompat.requestPermissions(this, new String[]{
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, REQUEST_EXTERNAL_STORAGE);

        // false tells requestPermissions to wait; onRequestPermissionsResult resumes the sequence.
        return false;
    }

    /**
     * Запрашивает необходимые разрешения и запускает основной Activity
     */
    private void requestPermissions(int code) {
        // Below 2, the activity asks for screen capture and waits for onActivityResult. Before
        // Lollipop that step is skipped by moving code to 2.
        if (code < REQUEST_MEDIA_PROJECTION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                screenshotManager.requestScreenshotPermission(this, REQUEST_MEDIA_PROJECTION);
                return;
            } else {
                code = REQUEST_MEDIA_PROJECTION;
            }
        }

        // Below 3, storage is requested unless already granted, and a pending request returns
        // here. Reaching start() means every earlier step has passed.
        if (code < REQUEST_EXTERNAL_STORAGE && !requestPermissionStorage()) {
            return;
        }

        start();
    }

    /**
     * Запускает основной Activity
     */
    private void start() {
        Intent activity;

        // Devices that are not yet initialized go to ActivationActivity without any directory
        // check.
        if (Config.INSTANCE.isDeviceInitialized()) {
            if (!checkRequire()) {
                Log.println(WARN, MainActivity.class, "Can not create the required directories");
                // On failure the sequence stops here, and the dialog offers only Exit.
                mAllerts[2].show();
                return;
            }

            // For example, a getUpdateVersionCode() of 2093 exceeds BuildConfig.VERSION_CODE 2092,
            // so UpdateActivity opens instead of AppActivity.
            if (mApplication.getUpdateVersionCode() > BuildConfig.VERSION_CODE) {
                activity = new Intent(MainActivity.this, UpdateActivity.class);
            } else {
                activity = new Intent(MainActivity.this, AppActivity.class);
            }
        } else {
            activity = new Intent(MainActivity.this, ActivationActivity.class);
        }

        activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .addCategory(Intent.CATEGORY_LAUNCHER);

        startActivity(activity);
        // finish() removes this launcher from the back stack once the next activity has been
        // started.
        finish();
    }

    private void unlockScreen() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
