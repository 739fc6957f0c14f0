/*
 * Stores the last sync response as JSON in the application's playlist file with Gson and reads it
 * back. saveSyncResponse writes it, getPlaylistData parses it, and clear empties the file.
 * Failures are logged and reported as false or null rather than thrown.
 */
package com.elvivik.visioboxplayer.service

import android.util.Log.DEBUG
import android.util.Log.INFO
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.elvivik.visioboxplayer.MainApplication
import com.elvivik.visioboxplayer.components.log.Log
import com.elvivik.visioboxplayer.data.responses.SyncResponse

import java.io.BufferedReader
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DataPlaylistManager @Inject constructor(private val mGson: Gson) {
    companion object {
        /**
         * Maps a content type to its subdirectory name; each value ends with a slash, ready to be
         * joined to a file name.
         */
        val CONTENT_TYPE_TO_DIR = object : HashMap<String, String>() {
            init {
                put("audio", "audios/")
                put("image", "images/")
                put("video", "videos/")
                put("html", "widgets/")
            }
        }
    }

    /**
     * The application instance is taken once, when the manager is built, and supplies the playlist
     * file path.
     */
    private var mApp = MainApplication.getInstance()

    fun clear(): Boolean {
        val file = mApp.playlistFile

        val writer: FileWriter
        try {
            // Opening a FileWriter without append mode already truncates the file, so the empty
            // write below adds nothing.
            writer = FileWriter(file)
        } catch (e: IOException) {
            Log.println(DEBUG, DataPlaylistManager::class.java, "Problem clear data playlist %s", file)
            return false
        }

        try {
            writer.write("")
            writer.close()
            return true
        } catch (e: IOException) {
            Log.println(DEBUG, DataPlaylistManager::class.java, "Problem clear data playlist %s", file)

            try {
                writer.close()
            } catch (ignored: IOException) {
            }
            return false
        }
    }

    fun getPlaylistData(): SyncResponse? {
        val file = mApp.playlistFile

        var reader: BufferedReader? = null

        return try {
            reader = BufferedReader(FileReader(file))
            // Gson yields null for an empty file, so after clear this returns null, just as a read
            // or parse error does.
            val data = mGson.fromJson<SyncResponse>(reader, SyncResponse::class.java)
            try {
                reader.close()
            } catch (ignored: IOException) {
            }

            data
        } catch (e: Exception) {
            Log.println(DEBUG, DataPlaylistManager::class.java, "Failed get playlistData to file %s", file)

            try {
                reader?.close()
            } catch (ignored: IOException) {
            }
            null
        }
    }

    fun saveSyncResponse(response: SyncResponse): Boolean {
        val file = mApp.playlistFile

        val writer: FileWriter
        try {
            // The file is truncated here, before serialization, so a failed save leaves the old
            // playlist gone.
            writer = FileWriter(file)
        } catch (e: IOException) {
            Log.println(INFO, DataPlaylistManager::class.java, "Failed to save playlistData to file %s", file)
            return false
        }

        try {
            mGson.toJson(response, writer)
            Log.println(INFO, DataPlaylistManager::class.java, "Sync playlistData saved to %s", file)
        } catch (e: JsonIOException) {
            Log.println(INFO, DataPlaylistManager::class.java, "Failed to save playlistData to file %s", file)

            try {
                writer.close()
            } catch (ignored: IOException) {
            }
            return false
        }

        try {
            writer.close()
        } catch (e: IOException) {
            // the buffered rest is only written here, so a failed close is a failed save
            return false
        }
        return true
    }
}
