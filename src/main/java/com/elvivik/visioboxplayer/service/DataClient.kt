package com.elvivik.visioboxplayer.service

import com.elvivik.visioboxplayer.stream.VbStream

import java.net.MalformedURLException
import java.net.URL

class DataClient(address: String, private val mPackageService: DefaultPackageService) : VbStream.OnReceiveMessage {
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

    fun destroy() {
        mStream.destroy()
    }

    override fun receiveMessage(message: String) {
        println("LOL: $message")
        mPackageService.pushDataJson(message)
    }

    fun start() {
        mStream.start()
    }

    init {
        // An address that URL rejects aborts construction with a plain Exception.
        val url = createCorrectUrl(address) ?: throw Exception("No correct url")
        mStream = VbStream(url, this)
    }
}
