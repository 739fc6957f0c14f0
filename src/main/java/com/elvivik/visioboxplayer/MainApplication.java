/*
 * Process-wide application singleton holding shared state: a private SharedPreferences file, a
 * Dagger component, a greenDAO session and an AlarmManager. onCreate builds them in a fixed order:
 * preferences, then the component and injection, logging, the crash handler and lifecycle
 * observer, the database, the alarm manager and finally the screen on/off receiver. Most other
 * methods are thin getters and setters over preference keys, and a few cache the derived value in
 * a field after the first read. reboot relaunches MainActivity through a pending alarm and then
 * ends the process.
 */
package com.elvivik.visioboxplayer;

import static android.util.Log.DEBUG;
import static android.util.Log.INFO;
import static android.util.Log.VERBOSE;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.elvivik.visioboxplayer.components.log.Log;
import com.elvivik.visioboxplayer.components.log.providers.FileLogProvider;
import com.elvivik.visioboxplayer.components.log.providers.LogCatProvider;
import com.elvivik.visioboxplayer.components.log.providers.SentryLogProvider;
import com.elvivik.visioboxplayer.dagger.AppComponent;
import com.elvivik.visioboxplayer.dagger.AppModule;
import com.elvivik.visioboxplayer.dagger.DaggerAppComponent;
import com.elvivik.visioboxplayer.data.dao.DaoMaster;
import com.elvivik.visioboxplayer.data.dao.DaoSession;
import com.elvivik.visioboxplayer.helpers.LocaleHelper;
import com.elvivik.visioboxplayer.service.WatchDogService;

import net.danlew.android.joda.JodaTimeAndroid;

import org.greenrobot.greendao.database.Database;
import org.jetbrains.annotations.NotNull;

public class MainApplication extends MultiDexApplication {

    /**
     * The database file name opened by DevOpenHelper in onCreate.
     */
    private static final String DB_NAME = "elvivik-db";

    public static final String PLATFORM = "android";
    public static final String SHARED_REFERENCES_NAME = "preferences";
    public static final String PREFERENCES_KEY_PROVIDER_STORAGE = "provider.storage";
    public static final String PREFERENCES_KEY_INTERNAL_STORAGE = "preffered.storage";
    public static final String PREFERENCES_KEY_ACTIVATION_ID = "activation._id";
    public static final String PREFERENCES_KEY_ACTIVATION_TIMEZOME = "activation.timezone";
    public static final String PREFERENCES_KEY_ROTATION = "settings.rotation";
    public static final String PREFERENCES_KEY_ACTIVATION_ACCESS_TOKEN = "activation.toke";
    public static final String PREFERENCES_KEY_ACTIVATION_ORIENTATION = "activation.orientation";
    public static final String PREFERENCES_KEY_STATS_TRAFFIC_LASTRXBYTES = "stats.traffic.lastRxBytes";
    public static final String PREFERENCES_KEY_STATS_TRAFFIC_LASTTXBYTES = "stats.traffic.lastTxBytes";
    public static final String PREFERENCES_KEY_STATS_TRAFFIC_TXBYTESFORDAY = "stats.traffic.txBytesForDay";
    public static final String PREFERENCES_KEY_STATS_TRAFFIC_RXBYTESFORDAY = "stats.traffic.rxBytesForDay";
    public static final String PREFERENCES_KEY_STATS_TRAFFIC_NEXTCLEARTIME = "stats.traffic.nextClearTime";
    public static final String PREFERENCES_KEY_LASTUNIX = "settings.lastUnix";
    public static final String PREFERENCES_KEY_SETTINGS_ENRYPOINT = "settings.entrypoint";
    private static final String PREFERENCES_KEY_UPDATE_VERSION_CODE = "update.version.code";
    private static final String PREFERENCES_KEY_UPDATE_PATH = "update.path";
    public static final String PREFERENCES_KEY_LAST_REBOOT_ID = "settings.last_reboot_id";


    /**
     * The final path segment of getPlaylistFile.
     */
    private static final String NAME_PLAYLIST = "data";

    /**
     * Assigned in the constructor, so getInstance returns the object before onCreate has run,
     * while mPreferences, mDaoSession and mAlarmManager are still null.
     */
    private static MainApplication mInstance;

    private SharedPreferences mPreferences;
    private DaoSession mDaoSession;
    private String mContentDir;
    private String mPlaylistFile;
    private String mExteranlStorage;
    /**
     * Zero doubles as "not loaded yet" for getLastUnix.
     */
    private long mLastUnix;
    private AppScreenOnOffBroadcastReceiver mScreenOnReceiver;
    private AppComponent mAppComponent;

    public AlarmManager mAlarmManager;

    /**
     * The receiver is kept in a field so onTerminate can unregister the same instance.
     */
    private void registerScreenOnReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mScreenOnReceiver = new AppScreenOnOffBroadcastReceiver();
        registerReceiver(mScreenOnReceiver, filter);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The locale is fixed to "ru" whatever the system setting is. It is applied before the
        // base context is attached, so resources resolve in that locale.
        String lang = "ru";
        super.attachBaseContext(LocaleHelper.onAttach(base, lang));
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, so on a device the
        // receiver normally stays registered until the process dies.
        unregisterReceiver(mScreenOnReceiver);
        super.onTerminate();
    }

    public MainApplication() {
        mInstance = this;
    }

    @NonNull
    public AppComponent getAppComponent() {
        return mAppComponent;
    }

    public static MainApplication getInstance() {
        return mInstance;
    }

    /**
     * Cached on first call and never refreshed if the preference later changes. With storage
     * "/mnt/usb" the result is "/mnt/usb/contents/". If the key is absent, the null is
     * concatenated, giving "null/contents/".
     */
    public String getContentDir() {
        if (mContentDir == null) {
            mContentDir = mPreferences.getString(PREFERENCES_KEY_PROVIDER_STORAGE, null) + "/contents/";
        }

        return mContentDir;
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    /**
     * Reads the same key as getContentDir, but without the suffix; it is also cached on first
     * call.
     */
    public String getExternalStorage() {
        if (mExteranlStorage == null) {
            mExteranlStorage = mPreferences.getString(PREFERENCES_KEY_PROVIDER_STORAGE, null);
        }

        return mExteranlStorage;
    }

    /**
     * Not cached, so it is read from preferences on every call.
     */
    public String getInternalStorage() {
        return mPreferences.getString(PREFERENCES_KEY_INTERNAL_STORAGE, null);
    }

    /**
     * A stored value is loaded once. If the key is absent, the current time is returned but not
     * written back. A stored 0 is re-read on every call because it matches the sentinel.
     */
    public long getLastUnix() {
        if (this.mLastUnix == 0) {
            this.mLastUnix = mPreferences.getLong(PREFERENCES_KEY_LASTUNIX, System.currentTimeMillis());
        }

        return this.mLastUnix;
    }

    public String getPlaylistFile() {
        if (mPlaylistFile == null) {
            // With an internal storage of "/data/app" this gives "/data/app/playlists/data"; an
            // absent key yields "null/playlists/data".
            mPlaylistFile = mPreferences.getString(PREFERENCES_KEY_INTERNAL_STORAGE, null) + "/playlists" + "/" + NAME_PLAYLIST;
        }

        return mPlaylistFile;
    }

    public String getEntrypoint() {
        // Falls back to the build-time ENTRYPOINT_URL when no entrypoint has been saved.
        return mPreferences.getString(PREFERENCES_KEY_SETTINGS_ENRYPOINT, BuildConfig.ENTRYPOINT_URL);
    }

    public long getPreferencesLong(String key) {
        return mPreferences.getLong(key, 0);
    }

    public long getPreferencesLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public SharedPreferences getSharedPreferences() {
        // Created lazily on first call. Every other getter dereferences mPreferences directly, so
        // they throw if called before onCreate has run this.
        if (mPreferences == null) {
            mPreferences = getSharedPreferences(SHARED_REFERENCES_NAME, Context.MODE_PRIVATE);
        }

        return mPreferences;
    }

    public boolean isDebuggable() {
        // Tests only the debuggable bit of the application flags.
        return (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    public boolean isPower() {
        try {
            // isInteractive exists from KITKAT_WATCH on. Older versions, or any exception, fall
            // through and report true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
                return ((PowerManager) getSystemService(Context.POWER_SERVICE)).isInteractive();
        } catch (Exception ex) {
            // Do nothing
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        JodaTimeAndroid.init(this);

        // This message is logged before the level and providers are configured below.
        Log.println(DEBUG, MainApplication.class, "START APP");

        // Must come first: the getters and setters throughout this class read mPreferences without
        // a null check.
        mPreferences = getSharedPreferences();
        AppModule appModule = new AppModule(this);
        mAppComponent = DaggerAppComponent.builder().appModule(appModule).build();
        mAppComponent.inject(this);

        Log.setLevel(VERBOSE);
        Log.addProvider(new LogCatProvider());
        Log.addProvider(new FileLogProvider());
        Log.addProvider(new SentryLogProvider(this));

        // Replaces the default handler for every thread without keeping the previous one.
        Thread.setDefaultUncaughtExceptionHandler(new AppUncaughtException());
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener(this));

        // greenDAO's DevOpenHelper drops and recreates all tables when the schema version changes,
        // so stored rows do not survive an upgrade.
        Database db = new DaoMaster.DevOpenHelper(this, DB_NAME).getWritableDb();
        mDaoSession = new DaoMaster(db).newSession();

        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        registerScreenOnReceiver();
    }

    @SuppressLint("ApplySharedPref")
    public void reactivate() {
        // commit is synchronous, so the token removal is on disk before reboot kills the process;
        // an asynchronous apply could be lost.
        mPreferences.edit().remove(PREFERENCES_KEY_ACTIVATION_ACCESS_TOKEN).commit();
        reboot(1000);
    }

    public void reboot() {
        // The default delay is 5000 ms.
        reboot(5000);
    }

    public void reboot(int delay) {
        Log.println(INFO, MainApplication.class, "Restart application timeout %d(ms)", delay);
        Context context = getApplicationContext();
        stopService(new Intent(context, WatchDogService.class));
        // Request code 1 with FLAG_CANCEL_CURRENT replaces any earlier pending relaunch. The flags
        // start MainActivity in a fresh task.
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 1, new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK), PendingIntent.FLAG_CANCEL_CURRENT);
        // Elapsed-realtime time keeps counting during sleep, and the wakeup variant wakes the
        // device. With delay 1000 the alarm fires one second after this call.
        mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, mPendingIntent);
        // The process ends here, so no statement after these calls runs and reboot never returns.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public void setDeviceTimezone(@NonNull String timezone) {
        mPreferences.edit().putString(PREFERENCES_KEY_ACTIVATION_TIMEZOME, timezone).apply();
    }

    @SuppressLint("ApplySharedPref")
    public void setLastRebootId(int lastRebootId) {
        // Written synchronously with commit, unlike the apply-based setters.
        mPreferences.edit().putInt(PREFERENCES_KEY_LAST_REBOOT_ID, lastRebootId).commit();
    }

    public int getLastRebootId() {
        // Returns -1 when no reboot id has been stored.
        return mPreferences.getInt(PREFERENCES_KEY_LAST_REBOOT_ID, -1);
    }

    public void setLastUnix(long unix) {
        mPreferences.edit().putLong(PREFERENCES_KEY_LASTUNIX, unix).apply();
        // Updating the field keeps getLastUnix consistent with the value just saved, without
        // reading it back.
        this.mLastUnix = unix;
    }

    @NotNull
    public String getDeviceTimezone() {
        // "UTC" is used both when the key is absent and when the lookup yields null.
        String timeZone = mPreferences.getString(PREFERENCES_KEY_ACTIVATION_TIMEZOME, "UTC");
        return timeZone == null ? "UTC" : timeZone;
    }

    public void setPreferencesLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public String getUpdatePath() {
        // Returns "" when no update path has been stored; getUpdateVersionCode below returns -1 in
        // the same case.
        return mPreferences.getString(PREFERENCES_KEY_UPDATE_PATH, "");
    }

    public void setUpdatePath(String path) {
        mPreferences.edit().putString(PREFERENCES_KEY_UPDATE_PATH, path).apply();
    }

    public int getUpdateVersionCode() {
        return mPreferences.getInt(PREFERENCES_KEY_UPDATE_VERSION_CODE, -1);
    }

    public void setUpdateVersionCode(int versionCode) {
        mPreferences.edit().putInt(PREFERENCES_KEY_UPDATE_VERSION_CODE, versionCode).apply();
    }
}
