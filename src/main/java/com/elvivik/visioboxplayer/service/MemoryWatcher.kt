/*
 * Restarts the application when system memory runs low, and polls more often as free memory
 * approaches the system threshold. The constructor injects itself, creates a Handler on the
 * constructing thread's looper and gets the ActivityManager. start() posts the check once, ten
 * seconds later, and later calls do nothing. Each check logs memory figures in MiB. It then either
 * calls MainApplication.reboot(5000) and stops polling, or reposts itself with a delay chosen from
 * how close availMem is to the threshold.
 */
package com.elvivik.visioboxplayer.service

import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.util.Log.DEBUG
import android.util.Log.INFO
import com.elvivik.visioboxplayer.MainApplication
import com.elvivik.visioboxplayer.components.log.Log
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Класс для мониторинга памяти на устройстве.
 */
@Singleton
public class MemoryWatcher @Inject constructor() {
    private val mApp: MainApplication

    private var handler: Handler
    private var mActivityManager: ActivityManager? = null

    private val runnable: Runnable

    private var isStart = false


    private fun reboot() {
        Log.println(INFO, MemoryWatcher::class.java, "Low memory problem")
        mApp.reboot(5000)
    }

    @Synchronized
    public fun start() {
        if (isStart) return

        isStart = true

        if (mActivityManager != null) handler.postDelayed(runnable, TimeUnit.SECONDS.toMillis(10))
    }

    init {
        mApp = MainApplication.getInstance()
        mApp.appComponent.inject(this)

        val context = mApp.applicationContext

        // A Handler built without arguments uses the current thread's Looper, so checks run on the
        // thread that constructed this singleton.
        handler = Handler()
        mActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        val info = ActivityManager.MemoryInfo()

        mActivityManager?.getMemoryInfo(info)

        runnable = object : Runnable {
            override fun run() {
                val runtime = Runtime.getRuntime()

                // Free heap in MiB: the maximum heap minus the used part (total minus free), each
                // divided by 2^20.
                val availHeap = runtime.maxMemory() / 1048576L - (runtime.totalMemory() - runtime.freeMemory()) / 1048576L

                val memoryInfo = ActivityManager.MemoryInfo()

                mActivityManager?.getMemoryInfo(memoryInfo)


                Log.println(DEBUG, MemoryWatcher::class.java, "Memory info (MB): availMem = %d | availHeap = %d | threshold = %d | lowMemory: %s",
                        (memoryInfo.availMem / 1048576L), availHeap,
                        (memoryInfo.threshold / 1048576L),
                        memoryInfo.lowMemory)


                // Example: with a threshold of 100 MiB, an availMem of 160 MiB is below 100 + 70
                // and triggers the reboot. No new check is posted on this path.
                if (memoryInfo.lowMemory || memoryInfo.availMem < memoryInfo.threshold + CRITICAL) {
                    reboot()
                } else {
                    // The tiers are tested in order and each match overwrites delay, so the
                    // tightest matching tier wins. With a threshold of 400 MiB and availMem of 450
                    // MiB, all three match: gc runs three times and the delay becomes 15 s. The
                    // 1.2 tier is reachable only when 0.2 × threshold exceeds CRITICAL.
                    var delay: Int = 120000 // 2 min

                    if (memoryInfo.availMem < memoryInfo.threshold * 2.5) {
                        Runtime.getRuntime().gc()
                        delay = 60000 // 1 min
                    }

                    if (memoryInfo.availMem < memoryInfo.threshold * 1.5) {
                        Runtime.getRuntime().gc()
                        delay = 30000 // 30 sec
                    }

                    if (memoryInfo.availMem < memoryInfo.threshold * 1.2) {
                        Runtime.getRuntime().gc()
                        delay = 15000 // 15 sec
                    }

                    handler.postDelayed(this, delay.toLong())
                }
            }
        }
    }

    companion object {
        /**
         * 70 MiB in bytes, the same unit as availMem and threshold.
         */
        private val CRITICAL = 70 * 1024 * 1024
    }
}
