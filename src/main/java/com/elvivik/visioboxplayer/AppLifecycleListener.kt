/*
 * Writes a debug log line when an observed lifecycle starts or stops, using annotated callbacks
 * that the lifecycle library invokes once this observer is registered.
 */
package com.elvivik.visioboxplayer

import android.util.Log.DEBUG
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.elvivik.visioboxplayer.components.log.Log

/**
 * Detect if application move to background or foreground
 */
class AppLifecycleListener(private val mApp: MainApplication) : LifecycleObserver {
    /**
     * Runs on each ON_STOP event, which this class treats as the app going to the background.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        Log.println(DEBUG, AppLifecycleListener::class.java, "Application move to background")
    }

    /**
     * Runs on each ON_START event, the counterpart of onMoveToBackground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        Log.println(DEBUG, AppLifecycleListener::class.java, "Application move to foreground")
    }
}
