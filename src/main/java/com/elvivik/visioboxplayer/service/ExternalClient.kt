/*
 * Listens on one stream URL for an external trigger and maps each exact message text to a playlist
 * id registered with add. A message that matches a key calls the listener with its id; any other
 * message is ignored. remove returns how many keys remain.
 */
package com.elvivik.visioboxplayer.service

import com.elvivik.visioboxplayer.stream.VbStream

import java.net.MalformedURLException
import java.net.URL
import java.util.HashMap

class ExternalClient(address: String, private val listener: ExternalManager.ExternalListener) : VbStream.OnReceiveMessage {
    /**
     * One id per data string; adding the same string again keeps the last id.
     */
    private val mIds: MutableMap<String, Int> = HashMap()
    private val mStream: VbStream

    private fun createCorrectUrl(url: String): URL? {
        var url = url
        if (!url.contains("://")) url = "http://$url"

        var result: URL? = null
        try {
            result = URL(url)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        return result
    }

    fun add(data: String, id: Int) {
        mIds[data] = id
    }

    fun destroy() {
        mStream.destroy()
    }

    override fun receiveMessage(message: String) {
        val id = mIds[message]
        if (id != null)
            listener.pushExternalPlaylist(id)
    }

    fun remove(data: String): Int {
        mIds.remove(data)
        return mIds.size
    }

    fun start() {
        mStream.start()
    }

    init {
        val url = createCorrectUrl(address) ?: throw Exception("No correct url")
        mStream = VbStream(url, this)
    }
}
