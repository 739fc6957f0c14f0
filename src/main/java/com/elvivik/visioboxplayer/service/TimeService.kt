/*
 * Keeps a correction between the device clock and server time in the companion fields delta and
 * offset. start() seeds the correction from the device clock, or from lastUnix when the clock is
 * far behind. It then asks the server every minute. A successful reply recomputes delta, offset
 * and lastUnix. A failed reply after a success only advances lastUnix by a minute, keeping a rough
 * running time. setTimeZone changes the zone that the next recomputation uses for offset.
 */
package com.elvivik.visioboxplayer.service

import android.util.Log.INFO
import com.elvivik.visioboxplayer.CorrectTime
import com.elvivik.visioboxplayer.MainApplication
import com.elvivik.visioboxplayer.api.Entrypoint
import com.elvivik.visioboxplayer.components.log.Log
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

/**
 * Сервис для установки корректного времени.
 */
@Singleton
class TimeService @Inject constructor(private val mEntrypoint: Entrypoint) {

    private val mApplication: MainApplication = MainApplication.getInstance()

    private val mTimeoutRunnable: Runnable

    private var mTimeZone: DateTimeZone
    private val mSchedeleExecutor: ScheduledExecutorService

    private var first = true
    private var isStart = false

    private fun setTime() {
        val date = mEntrypoint.time()

        if (date == null) {
            // Before the first server reply, lastUnix is left as is. After it, each failed
            // one-minute tick moves lastUnix forward by one minute.
            if (!first) mApplication.lastUnix += TimeUnit.MINUTES.toMillis(1)

            return
        }

        val str = date.toString()
        Log.println(INFO, TimeService::class.java, "Server " + str)

        first = false

        setTime(date.millis)
    }

    private fun setTime(serverUnix: Long) {
        val deviceUnix = DateTime(DateTimeZone.UTC).millis

        // Example: if the server is 30 s ahead and the default zone is UTC+3, delta = 30 000 − 10
        // 800 000 ms. The device's own zone offset is taken out of the correction.
        val delta = serverUnix - deviceUnix - DateTimeZone.getDefault().getOffset(deviceUnix)

        TimeService.delta = delta
        // Offset is taken at the server instant, so Joda applies daylight-saving rules for that
        // moment.
        offset = mTimeZone.getOffset(serverUnix)

        Log.println(INFO, TimeService::class.java, "%s (DEVICE) %s (TZ) | %s (UTC)",
                DateTime().toString(dateFormat),
                CorrectTime.get().toString(dateFormat),
                CorrectTime.getUtc().toString(dateFormat))


        // Last known server time, used as the fallback by start() and prevTime().
        mApplication.lastUnix = serverUnix
    }

    /**
     * Re-applies the correction right away, using fresh server time or, if the server gives none,
     * the last known time.
     */
    fun prevTime() {
        val date = mEntrypoint.time()

        setTime(if (date != null) date.millis else mApplication.lastUnix)
    }

    fun setTimeZone(timeZone: String?) {
        if (timeZone == null) return

        // Joda's provider returns null for an unknown id, so a bad zone name leaves both the
        // stored zone and the device timezone unchanged.
        val tz = DateTimeZone.getProvider().getZone(timeZone) ?: return

        mApplication.setDeviceTimezone(timeZone)
        mTimeZone = tz
    }

    fun start() {
        if (isStart) return

        Log.println(INFO, TimeService::class.java, "Start time service")
        isStart = true

        val lastUnix = mApplication.lastUnix
        val dt = DateTime()
        var dUnix = dt.millis

        // If the device clock is more than 100 days behind the last known time, for example after
        // a clock reset, time resumes one minute after lastUnix.
        if (dUnix + TimeUnit.DAYS.toMillis(100) < lastUnix) {
            dUnix = lastUnix + TimeUnit.MINUTES.toMillis(1)
        }

        setTime(dUnix)

        mSchedeleExecutor.scheduleWithFixedDelay(mTimeoutRunnable, 0, 1, TimeUnit.MINUTES)
    }

    init {
        mApplication.appComponent.inject(this)

        mTimeZone = DateTimeZone.forID(mApplication.getDeviceTimezone()) ?: DateTimeZone.UTC

        mSchedeleExecutor = Executors.newScheduledThreadPool(1)

        mTimeoutRunnable = object : Runnable {
            override fun run() {
                // Exceptions are swallowed because a periodic task that throws is cancelled by
                // ScheduledExecutorService and would never run again.
                try {
                    setTime()
                } catch (e: Exception) {
                }

            }
        }
    }

    companion object {

        var delta: Long = 0 /** Смещение до необходимого времени относительно действительного*/

        var offset: Int = 0 /** Смещение относительно UTC (с учетом часового пояса)*/

        private val dateFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS")
    }
}
