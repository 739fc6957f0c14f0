package com.elvivik.visioboxplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.elvivik.visioboxplayer.stub.BackendStub;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests share of the host's part: a process exit (MainApplication.reboot) is trapped and counted as a
 * restart, a device is set up as activation and the storage choice leave it, and the main looper runs while
 * the app's threads work.
 */
public final class Device {
    /** Thrown where the app ends its process; the test goes on as the device would restart it. */
    public static final class Restart extends SecurityException {
        /**
         * A SecurityException, as checkExit may throw, so it leaves System.exit and unwinds the
         * caller's stack.
         */
        Restart() {
            super("process exit requested: the device restarts the app");
        }
    }

    /**
     * Volatile because app threads may exit while the boot loop reads it.
     */
    public static volatile int restarts;

    private Device() {
    }

    public static void trapExit() {
        // Reset so each boot or test counts only its own restarts.
        restarts = 0;
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                restarts++;
                throw new Restart();
            }
        });
    }

    public static void releaseExit() {
        System.setSecurityManager(null);
    }

    /** The storage the user chose (provider.storage, preffered.storage) with the folders MainActivity makes. */
    public static File chooseStorage(File root) {
        SharedPreferences prefs = MainApplication.getInstance().getSharedPreferences();
        File external = new File(root, "Elvivik");
        File internal = new File(root, "internal");
        // The paths the app reads for its storage, with the folders below it already made.
        prefs.edit().putString(MainApplication.PREFERENCES_KEY_PROVIDER_STORAGE, external.getPath())
                .putString(MainApplication.PREFERENCES_KEY_INTERNAL_STORAGE, internal.getPath()).commit();
        for (String dir : new String[]{"contents/videos", "contents/audios", "contents/images", "contents/widgets",
                "contents/vast", "contents/source", "update"}) {
            new File(external, dir).mkdirs();
        }
        new File(internal, "logs").mkdirs();
        new File(internal, "playlists").mkdirs();
        return external;
    }

    /** An activated device: what Entrypoint.activate stores, pointed at the backend stand-in. */
    public static void activate(BackendStub backend) {
        MainApplication.getInstance().getSharedPreferences().edit()
                .putString(MainApplication.PREFERENCES_KEY_ACTIVATION_ACCESS_TOKEN, backend.token())
                .putInt(MainApplication.PREFERENCES_KEY_ACTIVATION_ID, 1)
                .putString(MainApplication.PREFERENCES_KEY_ACTIVATION_TIMEZOME, "Europe/Moscow")
                .putString(MainApplication.PREFERENCES_KEY_SETTINGS_ENRYPOINT, backend.entrypoint()).commit();
    }

    /** Runs the main looper, in step with the real clock, until the condition holds or the time is up. */
    public static boolean waitFor(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // The condition is tested before the deadline, so one that is already true returns
            // true even for 0 ms.
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The flag is restored so the caller can still see the interrupt.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }
}
