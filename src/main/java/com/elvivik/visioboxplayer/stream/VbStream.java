package com.elvivik.visioboxplayer.stream;

import static android.util.Log.ERROR;
import static android.util.Log.WARN;

import com.elvivik.visioboxplayer.components.log.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Keeps a GET to the url open on its own thread and hands every non-empty line of the body to
 * the listener as one message. When the body ends or fails, it reconnects after a pause, until
 * destroyed.
 */
public class VbStream {

    public interface OnReceiveMessage {
        void receiveMessage(String message);
    }

    private static final int CONNECT_TIMEOUT = 10000;
    private static final long RECONNECT_DELAY = 3000;

    private final URL mUrl;
    private final OnReceiveMessage mListener;
    private final Thread mThread;
    /**
     * Read by the stream thread and written by the caller of destroy, hence volatile.
     */
    private volatile boolean mDestroyed;
    private volatile HttpURLConnection mConnection;

    public VbStream(URL url, OnReceiveMessage listener) {
        mUrl = url;
        mListener = listener;
        mThread = new Thread(this::loop, VbStream.class.getSimpleName());
        // Daemon, so this thread alone does not keep the process alive.
        mThread.setDaemon(true);
    }

    public void start() {
        mThread.start();
    }

    /**
     * Closes the open connection, so a blocked read ends, and stops the thread.
     */
    public void destroy() {
        // The flag is set before the disconnect, so the failure it causes is neither logged nor
        // followed by another connection.
        mDestroyed = true;
        final HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
        // Wakes the reconnect sleep, which then ends the loop.
        mThread.interrupt();
    }

    private void loop() {
        while (!mDestroyed) {
            try {
                read();
            } catch (Exception e) {
                if (!mDestroyed) {
                    Log.println(WARN, VbStream.class, "Stream %s: %s", mUrl, e.toString());
                }
            }

            try {
                // Also runs after an HTTP error and after a normal end of the body, so every
                // reconnect waits 3 s.
                Thread.sleep(RECONNECT_DELAY);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void read() throws Exception {
        final HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
        mConnection = connection;
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            // The stream may stay silent for long, so reads never time out.
            connection.setReadTimeout(0);
            connection.setUseCaches(false);
            // Checked after mConnection is published: a destroy that ran earlier found no
            // connection to close.
            if (mDestroyed) return;

            final int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.println(WARN, VbStream.class, "Stream %s: HTTP %d", mUrl, code);
                return;
            }

            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while (!mDestroyed && (line = reader.readLine()) != null) {
                    if (line.trim().isEmpty()) continue;
                    try {
                        // A listener failure is logged and the stream keeps reading.
                        mListener.receiveMessage(line);
                    } catch (Exception e) {
                        Log.println(ERROR, VbStream.class, "Stream message failed: %s", e.toString());
                    }
                }
            }
        } finally {
            // Runs on every exit, including a destroy, so no connection stays open.
            connection.disconnect();
            mConnection = null;
        }
    }
}
