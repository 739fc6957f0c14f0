/*
 * Reboots the device through su at the hour and minute entries listed in the latest settings.
 * start() creates a single-thread executor that calls tryReboot every minute, starting one minute
 * after the call. setSettings can replace the settings at any time, and the volatile field makes
 * the new value visible to the polling thread. stop() shuts the executor down and clears it, so a
 * later start() builds a fresh one.
 */
package com.elvivik.visioboxplayer.service

import android.util.Log.DEBUG
import android.util.Log.INFO
import com.elvivik.visioboxplayer.CorrectTime
import com.elvivik.visioboxplayer.MainApplication
import com.elvivik.visioboxplayer.components.log.Log
import com.elvivik.visioboxplayer.data.responses.SyncResponse
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.abs

/**
 * Сервис планировщика
 */
@Singleton
public class ScheduleService @Inject constructor() {

    private var schedeleExecutor: ScheduledExecutorService? = null

    private val mTimeoutRunnable: Runnable

    @Volatile
    private var mSettings: SyncResponse.Settings? = null

    init {
        (MainApplication.getInstance()).appComponent.inject(this)

        mTimeoutRunnable = object : Runnable {
            override fun run() {
                tryReboot()
            }
        }
    }

    public fun setSettings(settings: SyncResponse.Settings) {
        mSettings = settings
    }

    private fun rebootSu() {
        Log.println(INFO, ScheduleService::class.java, "Start reboot for schedule")

        try {
            val process = Runtime.getRuntime().exec(arrayOf("su", "-c", "reboot now"))
            process.waitFor()
        } catch (e: Exception) {
            Log.println(DEBUG, ScheduleService::class.java, "Problem reboot device:\n\t%s", e.message)
        }

    }

    private fun tryReboot() {

        val date = CorrectTime.get()

        // Nothing happens until setSettings has been called, or while the schedule is null.
        val settings = mSettings ?: return

        val schedule = settings.reboot_schedule ?: return

        for (d in schedule) {
            // Both sides are integers, so abs(...) < 1 means the minutes are equal. An entry of
            // 3:15 matches only while the corrected time reads 03:15.
            if (d.hour == date.hourOfDay().get() && abs(date.minuteOfHour - d.minute) < 1) {
                rebootSu()
                return
            }
        }
    }

    @Synchronized public fun start() {
        Log.println(DEBUG, ScheduleService::class.java, "Start schedule service")

        // start() is idempotent while running. After stop() the field is null again, so restarting
        // is allowed.
        if (schedeleExecutor != null) return

        val executor = Executors.newScheduledThreadPool(1)

        executor.scheduleWithFixedDelay(mTimeoutRunnable, 1, 1, TimeUnit.MINUTES)

        schedeleExecutor = executor
    }


    @Synchronized public fun stop() {
        Log.println(DEBUG, ScheduleService::class.java, "Stop schedule service")

        schedeleExecutor?.shutdown()

        schedeleExecutor = null
    }
}
