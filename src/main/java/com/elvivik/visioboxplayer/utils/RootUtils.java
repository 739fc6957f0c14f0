/*
 * Root helpers: isRoot reports whether an su binary exists at any path in a fixed list, and
 * tryExecSu runs one command through su on the calling thread, waits for it to end and logs its
 * exit status.
 */
package com.elvivik.visioboxplayer.utils;

import static android.util.Log.ERROR;
import static android.util.Log.INFO;
import static android.util.Log.WARN;

import com.elvivik.visioboxplayer.components.log.Log;

import java.io.File;

public class RootUtils {

    private static final String[] SU_PATHS = {
            "/system/bin/su",
            "/system/xbin/su",
            "/sbin/su",
            "/system/su",
            "/system/bin/.ext/su",
            "/system/sd/xbin/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/su/bin/su"
    };

    /**
     * Only file existence is checked and nothing is run, so an su file that is present but
     * unusable still gives true.
     */
    public static boolean isRoot() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs cmd through "su -c" and waits for it; a failure is only logged.
     */
    public static void tryExecSu(String cmd) {
        try {
            // The command is passed as one argument after -c, so its spaces reach su intact
            // instead of being split by Runtime.exec.
            Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", cmd});
            // The calling thread waits here until su exits; exit code 0 is logged as INFO and any
            // other code as WARN.
            int code = process.waitFor();
            Log.println(code == 0 ? INFO : WARN, RootUtils.class, "su exit code %d", code);
        } catch (Exception e) {
            Log.println(ERROR, RootUtils.class, "su failed: %s", e.getMessage());
        }
    }
}
