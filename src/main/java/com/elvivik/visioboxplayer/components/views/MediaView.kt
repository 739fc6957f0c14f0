/*
 * Shows one media item at a time inside a RelativeLayout, switching by opacity between an image
 * view, an HTML view and an ExoPlayer video view. Callers drive it with play, preload and
 * lifecycle calls, and hear back through OnCompletionListener, which must be set first. Videos go
 * into one ConcatenatingMediaSource whose entries are matched, in the same order, by the mQue
 * list, so a preloaded next clip plays without preparing again. Every play call arms a timeout on
 * mHandler that reports completion. Player events or a background buffering watchdog can end an
 * item earlier or report an error.
 */
package com.elvivik.visioboxplayer.components.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log.DEBUG
import android.util.Log.ERROR
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.BaseMediaSource
import com.google.android.exoplayer2.source.ClippingMediaSource
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util
import com.elvivik.visioboxplayer.R
import com.elvivik.visioboxplayer.components.log.Log
import com.elvivik.visioboxplayer.medias.DataInfo
import com.elvivik.visioboxplayer.medias.MediaItem
import java.util.LinkedList
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import kotlin.math.ceil

class MediaView : RelativeLayout {
    /**
     * Must be set through setOnCompletionListener before any play, lifecycle or player event
     * reaches this view; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mListener: OnCompletionListener
    private lateinit var playerView: PlayerView
    /**
     * Null while released; only initializePlayer and releasePlayer set it, and isRelease reports
     * on it.
     */
    private var mPlayer: SimpleExoPlayer? = null

    private lateinit var mImageView: ImageView
    private lateinit var mHtml: HtmlView
    private lateinit var mDataSourceFactory: DefaultDataSourceFactory
    private lateinit var mLayoutParam: LayoutParams

    /**
     * Describes each source in mConcatVideos at the same index: the head is the clip now playing
     * and any later entry is a preloaded clip. playVideo compares a request against the head to
     * detect a preload.
     */
    private val mQue = LinkedList<ExoMedia>()
    /**
     * Bound to the looper of the thread that builds the view; it carries the completion timeout,
     * and removeCallback empties it.
     */
    private val mHandler = Handler()
    /**
     * Target decode size for images, handed to calculateInSampleSize.
     */
    private var mWidth = 0
    private var mHeight = 0
    /**
     * Fractions of the parent box used by layoutWidget; the defaults fill the whole box from its
     * top-left corner.
     */
    private var mWidthPercent = 1f
    private var mHeightPercent = 1f
    private var mLeftPercent = 0f
    private var mTopPercent = 0f

    private val mUserAgent: String = Util.getUserAgent(context, "displayclient")
    /**
     * A single worker runs buffering watchdogs one after another, so a new watchdog waits until
     * the interrupted one exits.
     */
    private val mExecutor = Executors.newFixedThreadPool(1)
    private var mBufferingFuture: Future<*>? = null
    /**
     * Replaced with a fresh playlist each time a player is created.
     */
    private var mConcatVideos = ConcatenatingMediaSource()

    /**
     * Fires when an item's display time runs out and asks the listener for the next item.
     */
    private val mTimeoutRunnable = Runnable {
        Log.println(DEBUG, MediaView::class.java, "Timeout tick")

        mListener.onCompletion()
    }

    // Polls the player state on the UI thread and reports an error when buffering does not end
    private val checkBufferingState = {
        var state: IntArray
        var loopCount = 0
        while (loopCount < 5) {
            mListener.onBufferingWait()

            // The -1 stays if the posted read has not run when the sleep ends; it then counts as
            // not buffering and the poll stops.
            state = intArrayOf(-1)
            val exoPlayer = mPlayer
            if (exoPlayer != null) {
                // The state is read on the main thread, where the rest of this view drives the
                // player; the array lets the lambda hand the value back to this worker thread.
                runUiThread { state[0] = exoPlayer.playbackState }

                try {
                    Thread.sleep(3000L)
                } catch (e: InterruptedException) {
                    // cancel(true) from a new BUFFERING event interrupts this sleep, so the old
                    // watchdog stops and the new one takes over.
                    break
                }

                if (state[0] != Player.STATE_BUFFERING) {
                    break
                } else if (++loopCount == 4) {
                    runUiThread {
                        Log.println(DEBUG, MediaView::class.java, "Stuck buffering")
                        mListener.onPlayerError()
                    }
                    break
                }
            } else {
                // After release there is no player to watch.
                break
            }
        }
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private fun buildDataSourceFactory(): DataSource.Factory {
        return DefaultDataSourceFactory(context, null, buildHttpDataSourceFactory())
    }

    private fun buildHttpDataSourceFactory(): HttpDataSource.Factory {
        return DefaultHttpDataSourceFactory(mUserAgent, null)
    }

    /**
     * Picks a source type with Util.inferContentType, e.g. a .m3u8 path gives HLS and a plain .mp4
     * falls to TYPE_OTHER and the extractor source. Any other type throws IllegalStateException,
     * which playVideo and preloadVideo catch.
     */
    private fun buildMediaSource(uri: Uri): MediaSource {
        var mediaSource: BaseMediaSource
        when (val type = Util.inferContentType(uri)) {
            C.TYPE_DASH -> mediaSource = DashMediaSource.Factory(mDataSourceFactory)
                    .createMediaSource(uri)
            C.TYPE_SS -> {
                val chunkSourceFactory = DefaultSsChunkSource.Factory(mDataSourceFactory)
                // For Smooth Streaming the chunks load through mDataSourceFactory while the
                // manifest loads through a separate factory built with the same user agent.
                mediaSource = SsMediaSource.Factory(chunkSourceFactory, buildDataSourceFactory())
                        .createMediaSource(uri)
            }
            // Chunkless preparation lets HLS prepare from the playlist alone, without loading the
            // first segments.
            C.TYPE_HLS -> mediaSource = HlsMediaSource.Factory(mDataSourceFactory)
                    .setAllowChunklessPreparation(true).createMediaSource(uri)
            C.TYPE_OTHER -> mediaSource = ExtractorMediaSource.Factory(mDataSourceFactory)
                    .createMediaSource(uri)
            else -> throw IllegalStateException("Unsupported type: $type")
        }

        return mediaSource
    }

    /**
     * Runs from every constructor; it only wires the child views and the data source factory,
     * while the player is created later in onStart or onResume.
     */
    private fun init() {
        View.inflate(context, R.layout.view_media, this)
        mImageView = findViewById(R.id.image_render)
        mHtml = findViewById(R.id.html_render)
        playerView = findViewById(R.id.video_render)
        mLayoutParam = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )

        mDataSourceFactory = DefaultDataSourceFactory(context, mUserAgent)
    }

    /**
     * Does nothing when a player exists, so repeated lifecycle calls keep a single player.
     */
    private fun initializePlayer() {
        if (mPlayer != null) {
            return
        }

        val player = ExoPlayerFactory.newSimpleInstance(context)
        mConcatVideos = ConcatenatingMediaSource()
        // PlayerEventListener drives completion, errors, layer switching and the buffering
        // watchdog from this player's events.
        player.addListener(PlayerEventListener())

        this.playerView.player = player
        this.playerView.hideController()
        this.playerView.useController = false
        this.playerView.requestFocus()
        mPlayer = player
    }

    /**
     * Cancels the pending timeout before release so it does not report completion for an item that
     * no longer plays; playlist and queue are emptied so a later player starts clean.
     */
    private fun releasePlayer() {
        if (mPlayer == null) {
            return
        }

        removeCallback()
        mConcatVideos.clear()

        mPlayer!!.release()
        mPlayer = null
        mQue.clear()
    }

    /**
     * Posts to the main looper from any thread; the buffering watchdog uses it to read player
     * state and to call the listener.
     */
    private fun runUiThread(r: (() -> Unit)?) {
        Handler(Looper.getMainLooper()).post(r)
    }

    /**
     * Only alpha changes, so all three views stay laid out and keep their content; each caller
     * here makes exactly one of them opaque.
     */
    private fun setLayoutsVisibility(openImages: Boolean, playVideos: Boolean, openHtml: Boolean) {
        mImageView.alpha = if (openImages) 1f else 0f
        mHtml.alpha = if (openHtml) 1f else 0f
        this.playerView.alpha = if (playVideos) 1f else 0f
    }

    /**
     * Replaces any earlier timeout, since removeCallback clears every pending post on mHandler.
     */
    private fun startTimeout(duration: Double) {
        removeCallback()
        mHandler.postDelayed(mTimeoutRunnable, toMilis(duration).toLong())
    }

    /**
     * Splits seconds into whole and fractional parts, e.g. 2.5 gives 2 * 1000 + 500 = 2500 ms.
     */
    private fun toMilis(duration: Double): Int {
        return (duration.toInt() * 1000 +
                ((duration - duration.toInt()) * 1000).toInt())
    }

    fun clearHtml() {
        mHtml.clear()
    }

    fun isRelease(): Boolean {
        return mPlayer == null
    }

    /**
     * Places this view inside a box given by its edges, e.g. a 1920-wide box with left 0.25 and
     * width 0.5 gives leftMargin 480 and width 960; ceil rounds any fraction up.
     */
    fun layoutWidget(l: Int, t: Int, r: Int, b: Int) {
        val left = ceil(mLeftPercent * (r - l)).toInt()
        val top = ceil(mTopPercent * (b - t)).toInt()
        val width = ceil(mWidthPercent * (r - l)).toInt()
        val height = ceil(mHeightPercent * (b - t)).toInt()

        mLayoutParam.leftMargin = left
        mLayoutParam.topMargin = top
        mLayoutParam.width = width
        mLayoutParam.height = height
        this.layoutParams = mLayoutParam
    }

    /**
     * On API 23 and below the player lives from onResume to onPause; above 23 onStart and onStop
     * do the same work instead, so each pair acts on only one side of that split.
     */
    fun onPause() {
        if (Util.SDK_INT <= 23) {
            this.playerView.onPause()
            mListener.onReleasePlayer()
            releasePlayer()
        }
    }

    fun onResume() {
        if (Util.SDK_INT <= 23) {
            initializePlayer()
            this.playerView.onResume()
            mListener.onInitPlayer()
        }
    }

    fun onStart() {
        if (Util.SDK_INT > 23) {
            initializePlayer()
            this.playerView.onResume()
            mListener.onInitPlayer()
        }
    }

    fun onStop() {
        if (Util.SDK_INT > 23) {
            this.playerView.onPause()
            mListener.onReleasePlayer()
            releasePlayer()
        }
    }

    /**
     * Shows the HTML layer, silences and empties the video playlist, and lets the timeout decide
     * when the page is done.
     */
    fun playHtml(url: String, data: DataInfo, duration: Double) {
        mHtml.loadUrl(url, data)
        setLayoutsVisibility(false, false, true)
        stopVideo()
        startTimeout(duration)
        mListener.onPlayed()
    }

    /**
     * The timeout starts now, before decoding ends, so decode time counts toward the display time;
     * success or failure is reported later from OpenImageTask.onPostExecute.
     */
    fun playImage(url: String, duration: Double) {
        OpenImageTask(url).execute()
        startTimeout(duration)
    }

    fun playVideo(path: String, type: String, duration: Double) {
        val video = ExoMedia()
        video.path = path
        video.duration = duration
        video.type = type

        // Without a player the call returns and reports nothing.
        val player = mPlayer ?: return

        // A preload matched: same path, type and duration as the queue head, which
        // onPositionDiscontinuity has already promoted. If the player is already playing it, only
        // the timeout is rearmed, two seconds past the clip end, as a fallback when no end event
        // arrives.
        if (mConcatVideos.size > 0 && video == mQue.peek()) {
            if (player.playWhenReady &&
                    player.playbackState == Player.STATE_READY) {
                Log.println(DEBUG, MediaView::class.java, "Preloaded")

                startTimeout(2 + duration)
                return
            }
        }

        var error = false
        try {
            Log.println(DEBUG, MediaView::class.java, "Without preload")

            // Any preloaded entries are dropped, so the playlist restarts with this clip as its
            // only entry.
            mQue.clear()
            mConcatVideos.clear()
            val uri = Uri.parse(path)
            val videoSource = buildMediaSource(uri)

            // The clip is cut at the item's duration, e.g. 10.5 s becomes 10,500,000 µs, so the
            // player ends or moves to a preloaded clip on schedule.
            mConcatVideos.addMediaSource(ClippingMediaSource(videoSource,
                    0,
                    TimeUnit.MILLISECONDS.toMicros(toMilis(duration).toLong())))

            mQue.add(video)
            // Preparing with the concatenating source lets later preloadVideo calls append to the
            // live playlist.
            player.prepare(mConcatVideos)
            player.playWhenReady = true
        } catch (e: Exception) {
            error = true
        }

        if (!error) {
            try {
                startTimeout(duration + 2)

                return
            } catch (e: Exception) {
            }
        }

        // Reached when building or preparing the source threw.
        Log.println(ERROR, MediaView::class.java, "Problem play video: %s", path)
        mListener.onPlayerError()
    }

    fun preloadHtml(item: MediaItem) {
        mHtml.preloadUrl(item.url, item.data)
    }

    /**
     * Only appends when a clip is already in the playlist, so a preload never starts playback by
     * itself; build errors are logged and the item is simply not preloaded.
     */
    fun preloadVideo(path: String, type: String, duration: Double) {
        if (mConcatVideos.size == 0) {
            return
        }

        try {
            val uri = Uri.parse(path)
            val videoSource = buildMediaSource(uri)

            mConcatVideos.addMediaSource(ClippingMediaSource(videoSource, 0, TimeUnit.MILLISECONDS.toMicros(toMilis(duration).toLong())))

            val next = ExoMedia()
            next.path = path
            next.duration = duration
            next.type = type
            // Queued after the source so the queue and the playlist keep the same order and
            // length.
            mQue.add(next)

        } catch (e: Exception) {
            Log.println(ERROR, MediaView::class.java, "Problem preload video: %s", path)
        }

    }

    /**
     * The null token removes every callback and message on mHandler, the timeout among them.
     */
    fun removeCallback() {
        mHandler.removeCallbacksAndMessages(null)
        mHandler.removeCallbacks(mTimeoutRunnable)
    }

    fun setOnCompletionListener(listener: OnCompletionListener) {
        mListener = listener
    }

    /**
     * Takes effect at the next layoutWidget call.
     */
    fun setPercentPosition(l: Float, t: Float, w: Float, h: Float) {
        mLeftPercent = l
        mTopPercent = t
        mWidthPercent = w
        mHeightPercent = h
    }

    fun setResolution(width: Int, height: Int) {
        mWidth = width
        mHeight = height
    }

    fun setVolume(playAudio: Boolean) {
        // Requires a live player; after release the !! throws.
        mPlayer!!.volume = if (playAudio) 1f else 0f
    }

    /**
     * Clears the video playlist, the shown image and the timeout, but leaves HTML to stopHtml and
     * keeps the player alive.
     */
    fun stop() {
        stopVideo()
        mImageView.setImageDrawable(null)
        removeCallback()
    }

    fun stopHtml() {
        mHtml.stop()
    }

    /**
     * Mutes and pauses rather than releasing, so the same player can take the next playVideo.
     */
    fun stopVideo() {
        val player = mPlayer ?: return

        player.volume = 0f
        if (player.playWhenReady) {
            player.playWhenReady = false
        }

        mConcatVideos.clear()
        mQue.clear()
    }

    fun updateData(id: Long) {
        mHtml.updateData(id)
    }

    /**
     * The buffering watchdog posts its calls to the main thread; the other calls come from the
     * timeout handler, player events, AsyncTask completion or the public methods.
     */
    interface OnCompletionListener {
        fun onBufferingWait()

        fun onCompletion()

        fun onInitPlayer()

        fun onPlayed()

        fun onPlayerError()

        fun onReleasePlayer()
    }

    /**
     * Decodes a local file off the main thread in two passes and shows it on completion.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class OpenImageTask(private val path: String) : AsyncTask<Void, Void, Void>() {
        private var bmp: Bitmap? = null

        override fun doInBackground(vararg voids: Void): Void? {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            // With inJustDecodeBounds only outWidth and outHeight are filled and null is returned,
            // so bmp stays null until the second pass.
            bmp = BitmapFactory.decodeFile(path, options)

            options.inJustDecodeBounds = false
            options.inSampleSize = calculateInSampleSize(options, mWidth, mHeight)
            bmp = BitmapFactory.decodeFile(path, options)

            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)

            // A file that is missing or cannot be decoded leaves bmp null.
            if (bmp == null) {
                mListener.onPlayerError()
                return
            }

            mImageView.setImageBitmap(bmp)
            setLayoutsVisibility(true, false, false)
            mListener.onPlayed()

            // The video stops only after the image is on screen.
            stopVideo()
        }
    }

    private inner class PlayerEventListener : Player.EventListener {

        /**
         * Clears the timeout first so completion is reported once for the item.
         */
        private fun nextPlay() {
            removeCallback()
            mListener.onCompletion()
        }

        override fun onPlayerError(error: ExoPlaybackException?) {
            Log.println(DEBUG, MediaView::class.java, "Exoplayer error message: %s", error!!.message)

            stopVideo()
            mListener.onPlayerError()
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                Player.STATE_BUFFERING -> {
                    // Each BUFFERING event replaces the previous watchdog; cancel(true) interrupts
                    // its sleep.
                    mBufferingFuture?.cancel(true)
                    mBufferingFuture = mExecutor.submit(checkBufferingState)
                }
                else -> if (playWhenReady) {
                    if (playbackState == Player.STATE_READY) {
                        setLayoutsVisibility(false, true, false)
                        mListener.onPlayed()
                    }

                    if (playbackState == Player.STATE_ENDED) {
                        nextPlay()
                    }
                }
            }
        }

        /**
         * Fires on position jumps, such as the move from the current clip to a preloaded one; the
         * finished head leaves both playlist and queue, so the new clip becomes the head that
         * playVideo compares against.
         */
        override fun onPositionDiscontinuity(reason: Int) {
            if (mConcatVideos.size > 0) {
                mConcatVideos.removeMediaSource(0)
                mQue.remove()
            }

            nextPlay()
        }
    }

    /**
     * Identity of a queued clip; equals and hashCode use the same three fields, so a repeated
     * request matches its preload only when path, type and duration are all equal.
     */
    private class ExoMedia {
        var path: String = ""
        var duration: Double = 0.0
        var type: String = ""

        override fun equals(other: Any?): Boolean {
            val media = other as ExoMedia?
            return media != null && type == media.type
                    && path == media.path
                    && duration == media.duration
        }

        override fun hashCode(): Int {
            var result = duration.hashCode()
            result = 31 * result + path.hashCode()
            result = 31 * result + type.hashCode()
            return result
        }
    }

    companion object {

        /**
         * Halves both sides while both halves exceed the target, doubling the sample size each
         * time. E.g. a 4000x3000 file with target 1920x1080: 2000x1500 exceeds both, giving 2;
         * then 1000x750 stops it, so a 2000x1500 bitmap is decoded. With a zero target the loop
         * runs until a half reaches zero.
         */
        private fun calculateInSampleSize(
                options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
            // Raw height and width of image
            val height = options.outHeight
            val width = options.outWidth
            var inSampleSize = 1

            var halfHeight = height / 2
            var halfWidth = width / 2

            while (halfWidth > reqWidth && halfHeight > reqHeight) {
                inSampleSize *= 2

                halfHeight /= 2
                halfWidth /= 2
            }

            System.out.println("w = " + halfWidth + " | h = " + halfHeight + " insample " + inSampleSize)

            return inSampleSize
        }
    }
}
