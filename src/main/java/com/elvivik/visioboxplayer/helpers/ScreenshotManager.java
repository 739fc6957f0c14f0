/*
 * Captures the screen as JPEG bytes through MediaProjection. requestScreenshotPermission opens the
 * system consent screen, and its result must reach onActivityResult, which stores the projection
 * that takeScreenshot requires. The first takeScreenshot creates an ImageReader and a mirroring
 * virtual display, both served by a background HandlerThread; the reader's listener keeps only the
 * newest frame. takeScreenshot runs under mLocker while it waits for a frame, crops the padded
 * rows and compresses the image.
 */
package com.elvivik.visioboxplayer.helpers;

import static android.util.Log.WARN;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.elvivik.visioboxplayer.components.log.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Screen capture through MediaProjection: the user's grant is kept, and on the first screenshot a
 * virtual display mirrors the screen into an ImageReader that keeps the latest frame.
 */
public class ScreenshotManager {
    /**
     * Longest wait for a first frame, kept in milliseconds to match SystemClock.uptimeMillis.
     */
    private static final long FRAME_TIMEOUT = TimeUnit.SECONDS.toMillis(5);

    private final Context mContext;
    /**
     * Guards the projection and the latest frame. The listener's notifyAll on it wakes the wait in
     * takeScreenshot.
     */
    private final Object mLocker = new Object();
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private ImageReader mImageReader;
    /**
     * Keeps only the newest frame; each replaced frame is closed so its reader buffer is freed.
     */
    private Image mLastImage;
    private int mWidth;
    private int mHeight;

    public ScreenshotManager(Context context) {
        mContext = context;
    }

    private static MediaProjectionManager getProjectionManager(Context context) {
        return (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    public void requestScreenshotPermission(Activity activity, int requestCode) {
        activity.startActivityForResult(getProjectionManager(activity).createScreenCaptureIntent(), requestCode);
    }

    public void onActivityResult(int resultCode, Intent data) {
        synchronized (mLocker) {
            // null when the user refused or the result carries no projection token
            mMediaProjection = getProjectionManager(mContext).getMediaProjection(resultCode, data);
        }
        // Only a warning is logged here; takeScreenshot throws later because the projection is
        // missing.
        if (mMediaProjection == null) {
            Log.println(WARN, ScreenshotManager.class, "Screen capture is not allowed (result %d)", resultCode);
        }
    }

    private void startCapture() {
        final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;

        // Frame callbacks run on this thread, independent of the caller's looper.
        final HandlerThread thread = new HandlerThread(ScreenshotManager.class.getName() + "Thread");
        thread.start();
        final Handler handler = new Handler(thread.getLooper());

        // Up to three images can be held at once; acquireLatestImage drops older queued ones.
        mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 3);
        mImageReader.setOnImageAvailableListener(reader -> {
            final Image image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }
            synchronized (mLocker) {
                if (mLastImage != null) {
                    mLastImage.close();
                }
                mLastImage = image;
                mLocker.notifyAll();
            }
        }, handler);

        // Since API 34 a callback must be registered before the display is created, and one
        // projection gives one display, so the display is kept for later screenshots.
        mMediaProjection.registerCallback(new MediaProjection.Callback() {
        }, handler);
        // Auto-mirroring draws the screen's content into the reader's surface at the measured size
        // and density.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay(ScreenshotManager.class.getSimpleName(),
                mWidth, mHeight, metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mImageReader.getSurface(), null, handler);
    }

    /**
     * Blocks up to FRAME_TIMEOUT for the first frame; throws when capture was not allowed.
     */
    @NonNull
    public byte[] takeScreenshot() throws Exception {
        synchronized (mLocker) {
            if (mMediaProjection == null) {
                throw new IllegalStateException("Screen capture is not allowed");
            }
            // Capture starts only once. Later calls reuse the display and can return the same
            // frame again if no new one has arrived.
            if (mVirtualDisplay == null) {
                startCapture();
            }

            // The remaining time is recomputed on each pass. A wakeup at 2000 ms with no frame
            // resumes the wait for 3000 ms.
            final long deadline = SystemClock.uptimeMillis() + FRAME_TIMEOUT;
            while (mLastImage == null) {
                final long left = deadline - SystemClock.uptimeMillis();
                if (left <= 0) {
                    throw new TimeoutException("No screen frame");
                }
                // wait releases mLocker, which lets the listener store the frame.
                mLocker.wait(left);
            }

            final Image.Plane plane = mLastImage.getPlanes()[0];
            final ByteBuffer buffer = plane.getBuffer();
            buffer.rewind();
            // Rows may be padded, so the bitmap is as wide as a row and cropped afterwards.
            final Bitmap padded = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), mHeight, Bitmap.Config.ARGB_8888);
            padded.copyPixelsFromBuffer(buffer);
            final Bitmap bitmap = Bitmap.createBitmap(padded, 0, 0, mWidth, mHeight);

            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG at quality 80; the alpha channel is not kept.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return out.toByteArray();
        }
    }
}
