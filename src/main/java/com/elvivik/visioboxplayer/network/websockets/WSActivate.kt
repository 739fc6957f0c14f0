/*
 * Runs the device-binding handshake over a websocket. start builds the bind URL and connects,
 * onOpen sends an ActivateInfo, and onMessage passes any reply of type "activate" to the
 * activation screen on its UI thread. When the socket closes or fails, reconect tears it down and
 * posts a fresh connect to a private handler thread 15 seconds later, unless destroy has run.
 * start must run before anything else because it sets the lateinit request, and setActivity must
 * run before an "activate" reply arrives.
 */
package com.elvivik.visioboxplayer.network.websockets

import android.os.Handler
import android.os.HandlerThread
import android.os.Process

import com.google.gson.Gson
import com.elvivik.visioboxplayer.MainApplication
import com.elvivik.visioboxplayer.activation.ActivationActivity
import com.elvivik.visioboxplayer.data.types.ws.ActivateInfo
import com.elvivik.visioboxplayer.data.types.ws.ActivateResponse

import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

@Singleton
class WSActivate @Inject constructor(@Named("ws") private val mOkHttpClient: OkHttpClient,
                                     private val mGson: Gson): WebSocketListener() {

    private val mApplication: MainApplication = MainApplication.getInstance()

    private val mLocker: Any = Any()

    companion object {
        private const val NORMAL_CLOSE_CODE = 1000
        private const val NORMAL_CLOSE_REASON = "closed normally"
        // 15 s becomes 15000 ms, which is the delay before a reconnect.
        private val CONNECTION_TIMEOUT = TimeUnit.SECONDS.toMillis(15)
    }

    private lateinit var mWebSocketRequest: Request

    /**
     * Started in init and quit in destroy; its looper runs the delayed connect calls.
     */
    private val mThread = HandlerThread(WSActivate::class.java.name + "Thread", Process.THREAD_PRIORITY_FOREGROUND)
    private val mHandler: Handler

    private lateinit var mActivity: ActivationActivity
    private var mWebSocket: WebSocket? = null

    private var mIsDestroy = false
    /**
     * Set by the first caller of reconect under mLocker so concurrent close and failure callbacks
     * tear down only once; cleared only after the delayed connect is posted.
     */
    private var mIsReconnected = false

    init {
        mApplication.getAppComponent().inject(this)

        mThread.start()
        mHandler = Handler(mThread.looper)
    }

    private fun connect(){
        System.out.println("WS connect")
        mWebSocket = mOkHttpClient.newWebSocket(mWebSocketRequest, this@WSActivate)
    }

    /**
     * Runs on whichever thread fired the callback and blocks it in 2 s sleeps until close reports
     * that shutdown has begun, then cancels the socket.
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

        // Checked after teardown so that a destroyed instance never schedules a new socket.
        if (mIsDestroy)
            return

        // Connects again 15000 ms later on mHandler instead of immediately; destroy removes the
        // pending call.
        mHandler.postDelayed({ connect() }, CONNECTION_TIMEOUT)

        synchronized(mLocker, {
            mIsReconnected = false
        })
    }

    /**
     * Any exception from serialising or sending restarts the connection through reconect.
     */
    private fun sendRequest(socket: WebSocket, obj: Any?){
        try {
            val json = mGson.toJson(obj)
            socket.send(json)
        }catch (ex: Exception){
            reconect(socket)
        }
    }

    /**
     * With id "abc", url U becomes "U/v3/devices/bind?id=abc".
     */
    fun start(url: String, id: String){
        mWebSocketRequest  = Request.Builder()
                .url("$url/v3/devices/bind?id=$id")
                .build()
        connect()
    }

    fun destroy(){
        // Set first so that a reconect already in progress stops before it reschedules.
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
        reconect(webSocket)
    }

    /**
     * A null text is only logged; parse errors are swallowed and every type except "activate" is
     * ignored.
     */
    override fun onMessage(webSocket: WebSocket, text: String?) {
        if (text != null){
            System.out.println(text)

            try {
                val responseObj = mGson.fromJson(text, ActivateResponse::class.java)
                if (responseObj.type == "activate")
                    mActivity.runOnUiThread { mActivity.remoteActivate(responseObj) }
            }catch (ex: Exception){
            }
        }else{
            System.out.println("PING")
        }
    }

    override fun onOpen(webSocket: WebSocket, response: Response?) {
        System.out.println("WS open")
        sendRequest(webSocket, ActivateInfo())
    }

    fun setActivity(activity: ActivationActivity) {
        mActivity = activity
    }
}
