/*
 * Reboots the device through su once no connection has been seen for more than two hours, unless
 * the package service turns that behaviour off. After start(), a single-thread executor runs the
 * check at once and then with a 20-minute delay between runs. Each run resets lastMilis when
 * offline reboot is disabled or the entrypoint reports a connection. packageService is
 * field-injected and read by every run, so it must be set before start().
 */
package com.elvivik.visioboxplayer.service

import android.os.SystemClock
import android.util.Log.INFO
import com.elvivik.visioboxplayer.api.Entrypoint
import com.elvivik.visioboxplayer.components.log.Log
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import javax.inject.Inject

public class InternetWatcher @Inject constructor(private val mEntrypoint: Entrypoint) {


    @Inject
    public lateinit var packageService: DefaultPackageService

    private val mSchedeleExecutor: ScheduledExecutorService

    private val mTimeoutRunnable: Runnable

    private fun rebootSu() {
        try {
            val process = Runtime.getRuntime().exec(arrayOf("su", "-c", "reboot now"))
            process.waitFor()
        } catch (e: Exception) {
            Log.println(INFO, InternetWatcher::class.java, "Problem reboot device:\n\t%s", e.message)
        }

    }

    public fun start() {
        Log.println(INFO, InternetWatcher::class.java, "Start internet watcher")
        mSchedeleExecutor.scheduleWithFixedDelay(mTimeoutRunnable, 0, 20, TimeUnit.MINUTES)
    }

    /**
     * Set at construction, so the two-hour window counts from creation until the first successful
     * check.
     */
    private var lastMilis = SystemClock.elapsedRealtime()

    init {
        mSchedeleExecutor = Executors.newScheduledThreadPool(1)
        mTimeoutRunnable = object : Runnable {
            override fun run() {
                val now = SystemClock.elapsedRealtime()

                if (!packageService.rebootOffline()) {
                     lastMilis = now
                    return
                }

                if (mEntrypoint.checkConnect()) {
                    lastMilis = now
                }

                // With 20-minute spacing, the reboot happens on the first run more than two hours
                // after the last reset, and it is retried on every later run until the connection
                // returns.
                if (now - lastMilis > TimeUnit.HOURS.toMillis(2)) {
                    Log.println(INFO, InternetWatcher::class.java, "Started reboot after long no-connection")
                    rebootSu()
                }
            }
        }
    }

}
