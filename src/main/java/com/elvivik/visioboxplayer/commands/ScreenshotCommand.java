package com.elvivik.visioboxplayer.commands;

import static android.util.Log.INFO;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.components.log.Log;
import com.elvivik.visioboxplayer.helpers.ScreenshotManager;

import javax.inject.Inject;

/**
 * Captures the screen and uploads it as a JPEG in one request.
 */
public class ScreenshotCommand extends BaseCommand {
    /**
     * Filled by the inject call in the constructor, so it is set before start() can post the work.
     */
    @Inject
    ScreenshotManager screenshotManager;

    /**
     * Bound to a thread that only this command uses; the runnable quits its looper when it is
     * done.
     */
    private final Handler mHandler;

    /**
     * The priority command is removed even when the capture or upload fails, so there is no retry.
     */
    private final Runnable mCommandRunnable = () -> {
        try {
            // Capture and upload share one try, so a failed capture skips the upload and ends like
            // a failed upload.
            dataSource.uploadScreenshot(screenshotManager.takeScreenshot());
        } catch (Exception e) {
            Log.println(INFO, ScreenshotCommand.class, "Fail take-screenshot command, id %d, exception - %s", commandId, e);
        }
        commandManager.removePriorityCommand("take-screenshot");
        Log.println(INFO, ScreenshotCommand.class, "End take-screenshot command, id: %s", commandId);
        // runs on the command's own thread, which is not needed any more
        Looper.myLooper().quitSafely();
    };

    public ScreenshotCommand(int commandId) {
        super(commandId);
        // Must come before start(), whose runnable reads screenshotManager, dataSource and
        // commandManager.
        MainApplication.getInstance().getAppComponent().inject(this);

        // The thread is started here, before start(), so the handler has a live looper to post to.
        HandlerThread thread = new HandlerThread(ScreenshotCommand.class.getName() + "Thread", Process.THREAD_PRIORITY_FOREGROUND);
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    @Override
    public void start() {
        Log.println(INFO, ScreenshotCommand.class, "Start take-screenshot command, id: %s", commandId);
        // Returns at once; the capture and upload run on the command's own thread.
        mHandler.post(mCommandRunnable);
    }
}
