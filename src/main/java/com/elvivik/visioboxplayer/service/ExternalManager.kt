/*
 * Keeps one ExternalClient per trigger URL and reconciles that set with each list of used triggers
 * passed to update. All clients share the listener set by registerListener, which has to be set
 * before update creates clients.
 */
package com.elvivik.visioboxplayer.service

import android.util.Log.WARN
import android.util.Pair

import com.elvivik.visioboxplayer.MainApplication
import com.elvivik.visioboxplayer.components.log.Log
import com.elvivik.visioboxplayer.data.types.triggers.ExternalTrigger

import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ExternalManager @Inject constructor() {
    interface ExternalListener {
        fun pushExternalPlaylist(id: Int)
    }

    private lateinit var _listener: ExternalListener
    private val mClients: MutableMap<String, ExternalClient> = ConcurrentHashMap()

    init {
        MainApplication.getInstance().appComponent.inject(this)
    }

    fun registerListener(listener: ExternalListener) {
        _listener = listener
    }

    fun reset() {
        for ((_, value) in mClients) {
            value.destroy()
        }

        mClients.clear()
    }

    fun update(used: List<Pair<Int, ExternalTrigger.Data.Event>>) {
        val urls = HashSet<String>()
        for (pair in used) {
            urls.add(pair.second.url)
        }

        // A ConcurrentHashMap allows removal while iterating; clients whose URL is no longer used
        // are destroyed before they are dropped.
        for ((key, value) in mClients) {
            if (!urls.contains(key)) {
                value.destroy()
                mClients.remove(key)
            }
        }

        for (pair in used) {
            val url = pair.second.url
            var client = mClients[url]
            if (client == null) {
                // If no listener was registered, reading _listener throws inside this try, so the
                // client is skipped with a warning.
                try {
                    client = ExternalClient(url, _listener)
                    client.start()
                    mClients[url] = client
                } catch (e: Exception) {
                    Log.println(WARN, ExternalManager::class.java, "External client %s: %s", url, e.toString())
                    continue
                }
            }

            // Only adds or overwrites mappings; data strings from earlier calls stay on a kept
            // client until it is destroyed.
            client.add(pair.second.data, pair.first)
        }
    }
}
