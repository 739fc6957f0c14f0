/*
 * A watchdog thread for the main looper. It posts a ticker, sleeps TIMEOUT ms, and logs stack
 * traces if the ticker still has not run. The mPending flag is shared between the two threads:
 * this thread sets it and the main thread clears it.
 */
package com.elvivik.visioboxplayer;

import static android.util.Log.ERROR;

import android.os.Handler;
import android.os.Looper;

import com.elvivik.visioboxplayer.components.log.Log;

import java.util.Map;

/**
 * Posts a tick to the main looper and logs the stack traces when the tick has not run within
 * TIMEOUT ms; one hang is logged once.
 */
public class ANRWatchDog extends Thread {

    private static final int TIMEOUT = 5000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main thread, so mPending goes false only when the main looper has reached this
     * message.
     */
    private final Runnable mTicker = () -> mPending = false;

    private volatile boolean mPending;
    private boolean mReportMainThreadOnly;

    public ANRWatchDog() {
        super("|ANR-WatchDog|");
        // As a daemon, this thread never keeps the process alive on its own.
        setDaemon(true);
    }

    /**
     * Only the main thread's stack goes into the report, instead of every thread's.
     */
    public ANRWatchDog setReportMainThreadOnly() {
        mReportMainThreadOnly = true;
        return this;
    }

    @Override
    public void run() {
        boolean reported = false;

        while (!isInterrupted()) {
            // A new tick is posted only after the previous one has run, so a blocked main thread
            // never collects extra ticks. Resetting reported lets the next hang get its own log.
            if (!mPending) {
                mPending = true;
                reported = false;
                mHandler.post(mTicker);
            }

            try {
                Thread.sleep(TIMEOUT);
            } catch (InterruptedException e) {
                // An interrupt during sleep clears the interrupted flag, so the loop ends here
                // rather than through isInterrupted().
                return;
            }

            // Example: a tick is posted at 0 s and the main thread is blocked until 12 s. At 5 s
            // the tick is pending and unreported, so one log is written. At 10 s it is still
            // pending, but reported is already true.
            if (mPending && !reported) {
                reported = true;
                Log.println(ERROR, ANRWatchDog.class, "Application not responding for %d ms\n%s", TIMEOUT, stackTraces());
            }
        }
    }

    private String stackTraces() {
        StringBuilder sb = new StringBuilder();
        Thread main = Looper.getMainLooper().getThread();

        appendStack(sb, main, main.getStackTrace());
        if (!mReportMainThreadOnly) {
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                // The main thread is skipped because getAllStackTraces() also lists it and it was
                // appended first.
                if (e.getKey() != main) appendStack(sb, e.getKey(), e.getValue());
            }
        }

        return sb.toString();
    }

    private static void appendStack(StringBuilder sb, Thread thread, StackTraceElement[] stack) {
        sb.append(thread.getName()).append(" (").append(thread.getState()).append(")\n");
        for (StackTraceElement el : stack) {
            sb.append("\tat ").append(el).append('\n');
        }
    }
}
