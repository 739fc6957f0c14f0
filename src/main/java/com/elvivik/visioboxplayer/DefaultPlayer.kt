/*
 * A view-based player that plays each DefaultMedia on screen and keeps the next item ready. It
 * sends each item to the media view by its type, runs the item's audio through an AudioPlayer, and
 * loads widgets into the widgets view. The DefaultPlaylistManager it creates with this player is
 * started 3 seconds after onInitPlayer. When an item finishes, onCompletion stores face statistics
 * and the journal entry, then asks the manager to play the next item. All timed work runs through
 * one Handler, and it reports WAIT or ACTIVE to the state listener, which must be set before stop
 * or onPlayed runs.
 */
package com.elvivik.visioboxplayer

import android.content.Context
import android.os.Handler
import android.util.AttributeSet

import android.util.Log.INFO
import com.elvivik.visioboxplayer.components.log.Log
import com.elvivik.visioboxplayer.components.views.AudioPlayer
import com.elvivik.visioboxplayer.components.views.BasePlayer
import com.elvivik.visioboxplayer.medias.DefaultMedia
import com.elvivik.visioboxplayer.medias.Media
import com.elvivik.visioboxplayer.medias.MediaItem
import com.elvivik.visioboxplayer.medias.VastMedia
import com.elvivik.visioboxplayer.playlists.DefaultPlaylistManager
import com.elvivik.visioboxplayer.service.DefaultPackageService

import java.util.concurrent.TimeUnit

import javax.inject.Inject

class DefaultPlayer : BasePlayer, DefaultPackageService.OnPushDataListener {

    private val app: MainApplication

    @Inject
    lateinit var packageService: DefaultPackageService
    private lateinit var playlistManager: DefaultPlaylistManager
    private lateinit var stateListener: OnStateListener
    private val mAudioPlayer: AudioPlayer
    private lateinit var mHandler: Handler
    /**
     * Holds the preload task that is still waiting, so the next preloadVideo call can cancel it;
     * it is null when nothing is scheduled.
     */
    private var mPreloadRunnable: RunableWithArg? = null
    /**
     * One shared instance, so that start, stop and waitPlay can all cancel the same pending
     * playlist start with removeCallbacks.
     */
    private val playDelayRunnable = Runnable { playlistManager.start() }


    interface OnStateListener {
        fun onState(state: Int)
    }

    constructor(context: Context) : super(context) {
        app = MainApplication.getInstance()
        mAudioPlayer = AudioPlayer()

        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        app = MainApplication.getInstance()
        mAudioPlayer = AudioPlayer()

        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        app = MainApplication.getInstance()
        mAudioPlayer = AudioPlayer()

        init()
    }

    fun init() {
        // In the layout editor preview, every lateinit field stays unset and no injection happens.
        if (isInEditMode) return

        setPlayerVisible(false)

        // Injection has to come first, because packageService is used a few lines below.
        app.getAppComponent().inject(this)

        mHandler = Handler()
        playlistManager = DefaultPlaylistManager(this)

        packageService.setOnPushDataListener(this)

        mAudioPlayer.setPlaylistManager(playlistManager)
    }

    /**
     * Runs near the end of the media it was created with. It preloads that media's next item only
     * if the item is a video or video_stream and the media view has not been released.
     */
    inner class RunableWithArg(val media: DefaultMedia) : Runnable {

        override fun run() {
            val next = media.next

            next?.let {
                val nextItem = next.main

                if (nextItem != null && (nextItem.type == "video" || nextItem.type == "video_stream")) {
                    if (mMediaView.isRelease()) return

                    println("PRELOAD")

                    mMediaView.preloadVideo(nextItem.url, nextItem.type, next.duration)
                }
            }
        }
    }

    /**
     * The order is: show the position and info, start the item, schedule the video preload, run
     * any VAST actions, and load the widgets. If there is a next media, its HTML and widgets are
     * then preloaded right away.
     */
    fun play(media: DefaultMedia) {
        if (mMediaView.isRelease()) {
            return
        }

        val duration = media.duration
        val item = media.main

        setPercentPosition(item.position)
        setItemInfo(media)
        play(item, duration)

        preloadVideo(media, duration)

        if (media is VastMedia) {
            media.executeActions()
        }

        mWidgetsView.loadWidgets(media.widgets)

        val next = media.next

        if (next != null) {
            preloadHtml(media, next)
            mWidgetsView.preloadWidgets(next.widgets)
        }
    }

    /**
     * An item of any other type starts no visual playback, but its audio still plays. Video and
     * image items stop any HTML view, while HTML items do not.
     */
    private fun play(item: MediaItem, duration: Double) {
        Log.println(INFO, BasePlayer::class.java, "Play %s: %s, duration: %.2f", item.type, item.url, duration)
        playAudio(item.audio)

        when (item.type) {
            "html" -> {
                mMediaView.playHtml(item.url, item.data, duration)
            }

            "video_stream", "video" -> {
                mMediaView.playVideo(item.url, item.type, duration)
                mMediaView.stopHtml()
            }

            "image" -> {
                mMediaView.playImage(item.url, duration)
                mMediaView.stopHtml()
            }
        }
    }

    /**
     * Play the item's audio or the default audio and set the media view volume accordingly
     * @param isPlay whether the item has its own audio
     */
    private fun playAudio(isPlay: Boolean) {
        var mute = false

        // When the flag is true, the AudioPlayer gets packageService's continue setting and
        // setVolume receives true; otherwise the AudioPlayer plays and setVolume receives false.
        if (isPlay) {
            mAudioPlayer.audioBehaviour(packageService.audioHasContinue())
            mute = true
        } else {
            mAudioPlayer.play()
        }

        mMediaView.setVolume(mute)
    }

    private fun isHtmlType(media: Media?): Boolean {
        val item = media?.main

        return item != null && "html" == item.type
    }

    /**
     * If the next item is HTML, it is preloaded. Otherwise the HTML view is cleared only when the
     * current item is neither a video nor HTML. For example, an image followed by a video clears
     * it, but HTML followed by a video leaves it alone.
     */
    private fun preloadHtml(curr: Media?, next: Media?) {
        val cItem = curr?.main

        if (isHtmlType(next)) {
            // next cannot be null here, because isHtmlType returned true.
            val nItem = next!!.main

            mMediaView.preloadHtml(nItem)
        } else if (cItem != null && "video" != cItem.type && "video_stream" != cItem.type && !isHtmlType(curr)) {
            mMediaView.clearHtml()
        }
    }

    private fun preloadVideo(media: DefaultMedia, duration: Double) {
        // Cancels the preload from the previous item, so at most one preload is ever waiting.
        mHandler.removeCallbacks(mPreloadRunnable)
        mPreloadRunnable = null

        val curr = media.main

        // An HTML or image item never schedules a preload, even when the next item is a video.
        if (curr.type == "html" || curr.type == "image") {
            return
        }

        val next = media.next

        if (next != null) {
            val nItem = next.main
            // Example: a duration of 30.7 becomes 30, minus 3 gives 27 seconds, or minus 10 gives
            // 20 if either item is a stream. A duration of 4 gives 1, which is raised to 2.
            var time = duration.toLong()

            time -= if (nItem.type == "video_stream" || curr.type == "video_stream") {
                10
            } else {
                3
            }

            if (time < 2) {
                time = 2
            }

            mPreloadRunnable = RunableWithArg(media)

            mHandler.postDelayed(mPreloadRunnable, TimeUnit.SECONDS.toMillis(time))
        }
    }

    override fun pushData(dataId: Long) {
        // Moves the data update onto mHandler's thread before touching both views.
        mHandler.post {
            mMediaView.updateData(dataId)
            mWidgetsView.updateData(dataId)
        }
    }

    fun pushExternal() {
        // Drops the media view's pending callback, then finishes the current item at once so the
        // playlist moves on.
        mMediaView.removeCallback()
        onCompletion()
    }

    private fun start() {
        // Restarts the 3-second timer, so several calls within 3 seconds start the playlist only
        // once.
        mHandler.removeCallbacks(playDelayRunnable)
        mHandler.postDelayed(playDelayRunnable, TimeUnit.SECONDS.toMillis(3))
    }

    fun setOnStateListener(listener: OnStateListener) {
        this.stateListener = listener
    }

    /**
     * Stop playback and the playlist, reporting the WAIT state
     */
    override fun stop() {
        // Cancels any pending start first, so a queued start cannot bring playback back after
        // stop.
        mHandler.removeCallbacks(playDelayRunnable)
        super.stop()

        stateListener.onState(WAIT)
        playlistManager.stop()
    }

    /**
     * Stop playback without stopping the playlist, reporting the WAIT state
     */
    fun waitPlay() {
        // Unlike stop, this leaves the playlist manager running.
        super.stop()
        mHandler.removeCallbacks(playDelayRunnable)
        stateListener.onState(WAIT)
    }

    /*
     * BasePlayer CALLBACKS
     */

    override fun onBufferingWait() {

    }

    override fun onCompletion() {
        // The stats and the journal both read playbackEntity before it is cleared, and the next
        // item is requested only after that.
        BasePlayer.mFaceHistory.updateStats(playbackEntity)
        playlistManager.updateJournal(playbackEntity)

        playbackEntity = null

        playlistManager.play()
    }

    override fun onInitPlayer() {
        start()
    }

    override fun onReleasePlayer() {
        stop()
    }

    override fun onPlayerError() {
        // Stops everything, then restarts the playlist after the usual 3-second delay.
        stop()
        start()
    }

    override fun onPlayed() {
        stateListener.onState(ACTIVE)
        setPlayerVisible(true)
    }

    companion object {

        /**
         * The state codes passed to OnStateListener.onState.
         */
        const val WAIT = 0
        const val ACTIVE = 1
    }
}
