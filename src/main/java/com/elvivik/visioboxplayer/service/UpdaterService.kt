/*
 * Checks for a newer build of this app and installs it. start schedules a single background thread
 * that runs every two hours. Each run first deletes stale files in the update folder, though only
 * on some runs, and then calls requestUpdateInfo. requestUpdateInfo asks the update API for the
 * latest version and, if it is newer, downloads the APK through DownloadManager. It then installs
 * the APK over su on rooted devices, or records the new version code in the application otherwise.
 * The application's updatePath is shared with clear, which keeps only the file it names. The
 * DownloadManager callbacks only log progress and failures.
 */
package com.elvivik.visioboxplayer.service

import android.util.Log.DEBUG
import android.util.Log.INFO
import com.google.gson.Gson
import com.elvivik.visioboxplayer.BuildConfig
import com.elvivik.visioboxplayer.Config
import com.elvivik.visioboxplayer.MainApplication
import com.elvivik.visioboxplayer.components.log.Log
import com.elvivik.visioboxplayer.data.responses.UpdateResponse
import com.elvivik.visioboxplayer.downloader.DownloadFile
import com.elvivik.visioboxplayer.downloader.DownloadManager
import com.elvivik.visioboxplayer.downloader.DownloadMd5File
import com.elvivik.visioboxplayer.network.UpdateApi
import com.elvivik.visioboxplayer.utils.RetrofitUtils
import com.elvivik.visioboxplayer.utils.RootUtils
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.net.URL
import java.util.HashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class UpdaterService @Inject constructor(private val mGson: Gson) : DownloadManager.Callback {

    private val mApplication = MainApplication.getInstance()
    /**
     * Downloads are written here, and clear empties this folder apart from the current update
     * file.
     */
    private val mFolder = "${mApplication.externalStorage}/update/"
    /**
     * Holds only the host part of Config.entrypoint and is sent with every update request. It
     * stays null if init cannot parse the URL.
     */
    private var entrypointUrl: String? = null
    private val mDownloadManager: DownloadManager
    /**
     * Cycles 0 to 4, so clear runs on the first scheduled run and then every fifth run, about
     * every ten hours with the two-hour delay.
     */
    private var cntClear = 0
    /**
     * Assigned only in start, so no schedule exists until start is called.
     */
    private lateinit var schedeleExecutor: ScheduledExecutorService

    companion object {
        private const val UPDATE_URL = "https://android.updates.example"
    }


    private fun installAPK(filename: String) {
        Log.println(DEBUG, UpdaterService::class.java, "Force install apk")
        val apk = File(filename)
        // A missing file is skipped silently and nothing is installed.
        if (apk.exists()) {
            // reinstall over the running app, then relaunch its main activity
            val cmd = "pm install -r $filename \nam start -n \"com.elvivik.visioboxplayer/com.elvivik.visioboxplayer.MainActivity\" -a android.intent.action.MAIN -c android.intent.category.LAUNCHER"
            // Both commands go to su as one newline-separated script, so the app is relaunched
            // after pm replaces it.
            RootUtils.tryExecSu(cmd)
        }
    }

    private fun requestUpdateInfo() {
        Log.println(INFO, UpdaterService::class.java, "Request update info")
        // A new client with an empty header map is built on every check.
        val api = RetrofitUtils.request(UpdateApi::class.java, UPDATE_URL, RetrofitUtils.HeaderInterceptor(HashMap()), GsonConverterFactory.create(mGson))
        // execute() is synchronous and blocks the scheduler thread. A network error throws up to
        // the catch in start, and an unsuccessful response gives a null body, which skips the
        // update.
        val updateResponse: UpdateResponse? = api.update(entrypointUrl, Config.activationId).execute().body()

        // Only a strictly higher code triggers a download. For example, with 41 installed, 42
        // downloads and 41 does nothing.
        if (updateResponse != null && updateResponse.versionCode > BuildConfig.VERSION_CODE) {
            Log.println(INFO, UpdaterService::class.java, "Start download update v%s", updateResponse.versionName)
            val file = DownloadMd5File(updateResponse.url, mFolder, updateResponse.md5, ".apk", updateResponse.size, updateResponse.md5)
            // updatePath is set before the download starts, so clear already keeps this file by
            // name while it is still partial.
            mApplication.updatePath = file.fullPath
            // Drops any earlier file from the manager so only this APK is fetched.
            mDownloadManager.clear()
            mDownloadManager.setFile(file)
            // Only a true result leads to install or recording the version. A failed download
            // leaves updatePath pointing at the incomplete file.
            val success = mDownloadManager.start()
            if (success) {
                Log.println(INFO, UpdaterService::class.java, "Complete download update v%s", updateResponse.versionName)

                if (RootUtils.isRoot()) {
                    installAPK(file.fullPath)
                } else {
                    Log.println(DEBUG, UpdaterService::class.java, "Not root permision")
                    // On non-root devices only the version code is stored, for the application to
                    // act on.
                    mApplication.setUpdateVersionCode(updateResponse.versionCode)
                }
            }
        }
    }

    /**
     * Deletes every file in the update folder whose base name differs from that of updatePath. For
     * example, with updatePath ".../update/abc.apk", the files abc.apk and abc.tmp survive and
     * old.apk is deleted. A missing folder or a null updatePath throws inside the outer try, and
     * the method ends without logging a count.
     */
    fun clear() {
        try {
            Log.println(INFO, UpdaterService::class.java, "Start delete old update files.")
            val updateFolder = File(mFolder)
            val newApp = File(mApplication.updatePath)
            var cnt = 0
            for (file in updateFolder.listFiles()) {
                try {
                    val name = newApp.nameWithoutExtension
                    if (name != file.nameWithoutExtension && file.delete()) {
                        cnt++
                    }
                } catch (ignored: Exception) {
                }
            }

            Log.println(INFO, UpdaterService::class.java, "Delete old update files: $cnt.")
        } catch (ignored: Exception) {
        }
    }

    /**
     * The first run starts immediately, and each later run begins two hours after the previous one
     * finishes.
     */
    fun start() {
        Log.println(DEBUG, UpdaterService::class.java, "Start updater service")
        schedeleExecutor = Executors.newScheduledThreadPool(1)
        schedeleExecutor.scheduleWithFixedDelay(object : Runnable {
            override fun run() {
                if (cntClear == 0) clear()

                cntClear++
                cntClear %= 5

                // An exception escaping a scheduleWithFixedDelay task cancels all later runs, so
                // swallowing errors here keeps the two-hour checks going.
                try {
                    requestUpdateInfo()
                } catch (ignored: Exception) {
                }

            }
        }, 0, 2, TimeUnit.HOURS)
    }

    override fun onDownloadProgress(percent: Int, bytesLoaded: Long, bytesTotal: Long) {
        // Only multiples of ten are logged, to keep the log short.
        if (percent % 10 == 0) {
            Log.println(DEBUG, UpdaterService::class.java, "Downloading update progress: %d%% (%d/%d)", percent, bytesLoaded, bytesTotal)
        }
    }

    override fun onDownloadFailure(throwable: Throwable) {
        Log.println(DEBUG, UpdaterService::class.java, "Download update exception\n\t%s", throwable.message)
    }

    override fun onDownloadComplete() {

    }

    override fun onDownloadFileComplete(file: DownloadFile) {
        Log.println(DEBUG, UpdaterService::class.java, "Downloading file complete: %s", file.fullPath)
    }

    init {
        mApplication.appComponent.inject(this)
        try {
            entrypointUrl = URL(Config.entrypoint).host
        } catch (ignored: Exception) {
        }

        mDownloadManager = DownloadManager()
        mDownloadManager.registerCallback(this)
    }
}
