/*
 * A singleton over the app SharedPreferences. Token, activation id and entrypoint getters query
 * storage on each access, and setters write with a blocking commit(). Window setters only fill the
 * pending map. The window getters return a pending value before the stored one, so an edit is
 * visible at once. save() writes every pending entry in one commit and empties the map.
 */
package com.elvivik.visioboxplayer

import android.annotation.SuppressLint
import android.content.SharedPreferences

/**
 * Device settings kept in the app preferences. Token, activation id, entrypoint and last sync id
 * are read live and written at once; the window values (x, y, width, height, rotation, expanding)
 * are held until save().
 */
@SuppressLint("ApplySharedPref")
object Config {
    private const val KEY_LAST_SYNC_ID = "settings.last_sync_id"
    private const val KEY_X = "settings.x"
    private const val KEY_Y = "settings.y"
    private const val KEY_WIDTH = "settings.width"
    private const val KEY_HEIGHT = "settings.height"
    private const val KEY_EXPANDING = "settings.expanding"

    private val preferences: SharedPreferences
        get() = MainApplication.getInstance().getSharedPreferences()

    /**
     * Unsaved window values keyed by their preference key. All access is synchronized on this map,
     * since getters, setters and save() may run on different threads.
     */
    private val pending = HashMap<String, Int>()

    val isDeviceInitialized: Boolean
        get() = accessToken.isNotEmpty()

    val accessToken: String
        get() = preferences.getString(MainApplication.PREFERENCES_KEY_ACTIVATION_ACCESS_TOKEN, "") ?: ""

    val activationId: Int
        get() = preferences.getInt(MainApplication.PREFERENCES_KEY_ACTIVATION_ID, -1)

    var entrypoint: String
        get() = MainApplication.getInstance().entrypoint
        set(value) {
            preferences.edit().putString(MainApplication.PREFERENCES_KEY_SETTINGS_ENRYPOINT, value).commit()
        }

    /**
     * -1 means no sync is pending.
     */
    var lastSyncId: Int
        get() = preferences.getInt(KEY_LAST_SYNC_ID, -1)
        set(value) {
            preferences.edit().putInt(KEY_LAST_SYNC_ID, value).commit()
        }

    var x: Int
        get() = getWindowValue(KEY_X, 0)
        set(value) = setWindowValue(KEY_X, value)

    var y: Int
        get() = getWindowValue(KEY_Y, 0)
        set(value) = setWindowValue(KEY_Y, value)

    var width: Int
        get() = getWindowValue(KEY_WIDTH, 0)
        set(value) = setWindowValue(KEY_WIDTH, value)

    var height: Int
        get() = getWindowValue(KEY_HEIGHT, 0)
        set(value) = setWindowValue(KEY_HEIGHT, value)

    /**
     * An ActivityInfo screen orientation: 0, 1, 8 or 9.
     */
    var rotation: Int
        get() = getWindowValue(MainApplication.PREFERENCES_KEY_ROTATION, 0)
        set(value) = setWindowValue(MainApplication.PREFERENCES_KEY_ROTATION, value)

    var expanding: Int
        get() = getWindowValue(KEY_EXPANDING, 10)
        set(value) = setWindowValue(KEY_EXPANDING, value)

    fun save() {
        synchronized(pending) {
            val editor = preferences.edit()
            for ((key, value) in pending) {
                editor.putInt(key, value)
            }
            // commit() blocks until written, so the values are stored once save() returns; the map
            // is cleared only afterwards.
            editor.commit()
            pending.clear()
        }
    }

    private fun getWindowValue(key: String, default: Int): Int =
        synchronized(pending) { pending[key] } ?: preferences.getInt(key, default)

    private fun setWindowValue(key: String, value: Int) {
        synchronized(pending) { pending[key] = value }
    }
}
