package com.elvivik.visioboxplayer;

import android.app.Activity;

public class AndroidUtils {

    /**
     * Finishes the task, removing it from the recent apps, then kills the process.
     */
    public static void exitApplicationAnRemoveFromRecent(Activity activity) {
        activity.finishAndRemoveTask();
        // Kills the process at once, without waiting for the activity to finish.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
