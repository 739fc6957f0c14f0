/*
 * Keeps a command channel open from construction, with no start call. Each open and each server
 * message triggers sending a ReceiverRequest, and the commands in each reply run through
 * ReceiverRequestBuilder. A 15-second watchdog on mHandler reconnects the socket when nothing
 * arrives; connect arms it and every message resets it. onFailure does nothing, so recovery after
 * a failure depends on that watchdog. mCurrentRequest is kept until a reply arrives, so after a
 * reconnect onOpen resends the same pending request.
 */
package com.elvivik.visioboxplayer.network.websockets

import android.os.Handler
import android.os.HandlerThread
import android.os.Process

import com.google.gson.Gson
import com.elvivik.visioboxplayer.data.requests.ReceiverRequest
import com.elvivik.visioboxplayer.data.responses.ReceiverResponse
import com.elvivik.visioboxplayer.data.types.commands.Command
import com.elvivik.visioboxplayer.service.BackgroundService
import com.elvivik.visioboxplayer.service.ReceiverRequestBuilder

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class WSClient(url: String,
               authToken: String,
               private val mOkHttpClient: OkHttpClient,
               private val mRequestBuilder: ReceiverRequestBuilder,
               private val mGson: Gson) : WebSocketListener() {

    /**
     * Non-null from the first send until the next onMessage clears it.
     */
    private var mCurrentRequest: ReceiverRequest? = null

    private val mLocker: Any = Any()

    companion object {
        private const val NORMAL_CLOSE_CODE = 1000
        private const val NORMAL_CLOSE_REASON = "closed normally"
        private val CONNECTION_TIMEOUT = TimeUnit.SECONDS.toMillis(15)
    }

    private val mWebSocketRequest: Request
    /**
     * The watchdog fires on this thread, so reconnects it triggers also sleep and reconnect here.
     */
    private val mThread = HandlerThread(BackgroundService::class.java.name + "Thread", Process.THREAD_PRIORITY_FOREGROUND)
    private val mHandler: Handler

    private var mWebSocket: WebSocket? = null
    private var mIsDestroy = false
    private var mIsReconnected = false

    init {
        // With token "t", the URL becomes "U/v3/communicate?authorization=OAuth%20t"; %20 encodes
        // the space.
        mWebSocketRequest = Request.Builder()
                .url("$url/v3/communicate?authorization=OAuth%20$authToken")
                .build()

        mThread.start()
        mHandler = Handler(mThread.looper)

        connect()
    }

    private fun connect(){
        System.out.println("WS connect")
        val ws = mOkHttpClient.newWebSocket(mWebSocketRequest, this@WSClient)
        mWebSocket = ws

        // Watchdog bound to this particular socket: if 15000 ms pass with no message, that socket
        // is torn down and replaced.
        mHandler.postDelayed(
                {
                    System.out.println("WS wait ping")
                    reconect(ws)},
                CONNECTION_TIMEOUT)
    }

    /**
     * Follows the same guard-close-cancel steps as the activation socket, but calls connect
     * immediately, which also arms a new watchdog.
     */
    private fun reconect(webSocket: WebSocket){
        System.out.println("WS reconnect")

        synchronized(mLocker, {
            if (mIsReconnected){
                return
            }
            mIsReconnected = true
        })

        // close() returns false once a shutdown is already underway
        while (webSocket.close(NORMAL_CLOSE_CODE, NORMAL_CLOSE_REASON)){
            try{
                Thread.sleep(2000)
            }catch (ex: Exception){
            }
        }

        webSocket.cancel()

        if (mIsDestroy)
            return

        connect()

        synchronized(mLocker, {
            mIsReconnected = false
        })
    }

    /**
     * A new request is built only when none is pending; send errors are swallowed, so only the
     * watchdog recovers.
     */
    private fun sendRequest(socket: WebSocket){
        if (mCurrentRequest == null)
            mCurrentRequest = mRequestBuilder.createReceiverRequest()
        try {
            val json = mGson.toJson(mCurrentRequest)
            println("Sending request: $json")
            socket.send(json)
        }catch (ex: Exception){
        }
    }

    /**
     * Removing callbacks also cancels the watchdog, so a closed client does not reconnect on its
     * own.
     */
    fun destroy(){
        mIsDestroy = true

        mHandler.removeCallbacksAndMessages(null)
        mWebSocket?.close(NORMAL_CLOSE_CODE, NORMAL_CLOSE_REASON)
        mThread.quitSafely()
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String?) {
        System.out.println("WS clossing")
        reconect(webSocket)
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable?, response: Response?) {
    }

    override fun onMessage(webSocket: WebSocket, text: String?) {
        // Any message counts as proof the link is alive, null text included.
        mHandler.removeCallbacksAndMessages(null)

        // A message after destroy closes the socket instead of re-arming the watchdog, and
        // reconect then stops because of mIsDestroy.
        if (mIsDestroy) {
            reconect(webSocket)
            return
        }else{
            mHandler.postDelayed(
                    {
                        System.out.println("WS wait ping")
                        reconect(webSocket)},
                    CONNECTION_TIMEOUT)
        }

        // The reply acknowledges the pending request, so its commands and the journal are cleared
        // before the next request is built.
        mRequestBuilder.clearCommands(mCurrentRequest)
        mCurrentRequest = null

        mRequestBuilder.removeJournal()

        if (text != null){
            // If parsing fails, commands stays null and is still passed to executeCommands.
            var commands: Array<Command<*>>? = null
            try {
                val responseObj = mGson.fromJson(text, ReceiverResponse::class.java)
                commands = responseObj.commands
                println("Receive request: ${mGson.toJson(responseObj)}")
            }catch (ex: Exception){
            }
            mRequestBuilder.executeCommands(commands)
        }

        // Replies with exactly one new request per server message.
        sendRequest(webSocket)
    }

    override fun onOpen(webSocket: WebSocket, response: Response?) {
        System.out.println("WS open")
        sendRequest(webSocket)
    }
}
