/*
 * Keeps VAST files on local storage and tracks their use in a database. downloadOrCache records
 * each access on a two-thread pool and remembers the file by path for removeFile. It queues a
 * download unless the file is already marked cached. DownloadManager reports finished files
 * through onDownloadFileComplete, which fills the in-memory map that exist reads. Database rows
 * keyed by file name store a lastAccess time. Periodically clearVast deletes rows older than seven
 * days together with their files in the vast folder.
 */
package com.elvivik.visioboxplayer.service

import android.util.Log.INFO
import com.elvivik.visioboxplayer.MainApplication
import com.elvivik.visioboxplayer.components.log.Log
import com.elvivik.visioboxplayer.data.dao.DaoSession
import com.elvivik.visioboxplayer.data.dao.VastFileEntity
import com.elvivik.visioboxplayer.data.dao.VastFileEntityDao
import com.elvivik.visioboxplayer.downloader.DownloadFile
import com.elvivik.visioboxplayer.downloader.DownloadManager
import java.io.File
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class VastCache @Inject
constructor() : DownloadManager.Callback {
    private val mExecutors: ExecutorService
    private val mDownloadManager: DownloadManager
    private val mApp: MainApplication
    private val mDaoSession: DaoSession
    // Entries are added only by onDownloadFileComplete and dropped by removeFile, so the map is
    // empty after each start.
    private val mCache: ConcurrentHashMap<DownloadFile, Boolean>
    // Maps each full path to the last DownloadFile passed to downloadOrCache. Only removeFile
    // reads it, and entries are never removed.
    private val mRemoves: ConcurrentHashMap<String, DownloadFile>
    // Insert counter cycling 0 to 49, guarded by the VastCache monitor.
    private var mCnt = 0

    fun downloadOrCache(file: DownloadFile) {
        // The database work runs on the pool, so it may not be finished when this method returns.
        insertOrUpdate(file)
        mRemoves[file.fullPath] = file

        // The "true ==" comparison treats a missing entry (null) as not cached.
        if (true == mCache[file]) {
            return
        }

        mDownloadManager.downloadQueue(file)

        // Blocks the caller for one second after queuing, but only for files not yet cached.
        Thread.sleep(1000)
    }


    private fun insertOrUpdate(file: DownloadFile) {
        mExecutors.execute(object : Runnable {
            override fun run() {
                // The file's name is used as the md5 key in the database.
                val md5 = file.name
                val dao = mDaoSession.vastFileEntityDao
                var vastFile: VastFileEntity? = null
                try {
                    // unique() throws if more than one row matches. The catch then falls through
                    // to inserting another row.
                    vastFile = dao.queryBuilder()
                            .where(VastFileEntityDao.Properties.Md5.eq(md5))
                            .unique()

                    if (vastFile != null) {
                        // lastAccess is what clearVast compares against its seven-day cutoff.
                        vastFile.lastAccess = mApp.lastUnix
                        dao.update(vastFile)
                        return
                    }
                } catch (ignored: Exception) {
                }

                // A null id lets the DAO assign the key.
                vastFile = VastFileEntity(null, md5, file.ext, mApp.lastUnix)
                try {
                    dao.insert(vastFile)
                } catch (ignored: Exception) {
                }

                // old files are cleaned up on the first insert and then every 50 inserts
                val cnt: Int
                // The lock is on the VastCache instance, not the Runnable, because both pool
                // threads can reach this point. A failed insert still advances the counter.
                synchronized(this@VastCache) {
                    cnt = mCnt++
                    mCnt %= 50
                }
                if (cnt == 0)
                    try {
                        clearVast(dao)
                    } catch (ignored: Exception) {
                    }

            }
        })

    }

    private fun clearVast(dao: VastFileEntityDao) {
        // lastUnix is treated as milliseconds. If it is under seven days' worth, the cutoff is
        // negative, as with an unset clock, and nothing is cleared.
        val timeout = mApp.lastUnix - TimeUnit.DAYS.toMillis(7)

        if (timeout < 0)
            return
        val queryBuilder = dao.queryBuilder()

        // Rows with lastAccess 0 are never selected.
        queryBuilder.where(queryBuilder.and(VastFileEntityDao.Properties.LastAccess.gt(0),
                VastFileEntityDao.Properties.LastAccess.lt(timeout)))

        // At most 100 rows per pass, and older rows wait for later passes.
        val vastFileList = queryBuilder.limit(100)
                .list()

        if (vastFileList.isEmpty()) return

        val hashMap = HashMap<String, VastFileEntity>()
        for (vastFile in vastFileList) {
            hashMap[vastFile.md5] = vastFile
        }

        val vastPath = mApp.contentDir + "vast/"
        var cnt = 0

        try {
            // If the folder cannot be listed, the iteration throws into the outer catch, and every
            // selected row is deleted below without touching any file.
            val files = File(vastPath).listFiles()
            for (file in files) {
                try {
                    val md5 = file.nameWithoutExtension.lowercase()
                    // Removing the entry means a matched row is not deleted again below. Files
                    // without a selected row are skipped.
                    val vastFile = hashMap.remove(md5) ?: continue

                    try {
                        // A file that is already gone still has its row deleted. If the delete
                        // fails, the row stays for a later pass.
                        if (!file.exists() || file.delete()) {
                            dao.delete(vastFile)
                            cnt++
                        }
                    } catch (ignored: Exception) {
                    }

                } catch (ignored: Exception) {
                    // Any error stops the scan, and the unmatched rows go to the loop below.
                    break
                }

            }
        } catch (ignored: Exception) {
        }

        // rows left here have no file in the folder any more
        for (vastFile in hashMap.values) {
            try {
                dao.delete(vastFile)
                cnt++
            } catch (ignored: Exception) {
            }
        }

        Log.println(INFO, VastCache::class.java, "Remove old VAST files, count: %s", cnt)
    }

    override fun onDownloadFailure(throwable: Throwable) {

    }

    override fun onDownloadFileComplete(file: DownloadFile) {
        mCache[file] = true
    }

    override fun onDownloadComplete() {

    }

    // True only after a completed download is reported and until removeFile drops it.
    fun exist(file: DownloadFile): Boolean {
        return true == mCache[file]
    }

    override fun onDownloadProgress(percent: Int, bytesLoaded: Long, bytesTotal: Long) {}

    // Runs on the pool, and an unknown path is ignored. The database row is left in place, so a
    // later downloadOrCache for the same file queues a new download.
    fun removeFile(path: String) {
        mExecutors.execute(object : Runnable {
            override fun run() {
                val file = mRemoves[path] ?: return

                mCache.remove(file)

                try {
                    if (File(file.fullPath).delete())
                        Log.println(INFO, VastCache::class.java, "Delete broken VAST file: %s", file.fullPath)
                } catch (ignored: Exception) {
                }

            }
        })
    }

    init {
        mApp = MainApplication.getInstance()
        // Two threads are shared by insertOrUpdate and removeFile, so their tasks may run
        // concurrently.
        mExecutors = Executors.newFixedThreadPool(2)
        mApp.appComponent.inject(this)
        mCache = ConcurrentHashMap()
        mRemoves = ConcurrentHashMap()
        mDaoSession = mApp.daoSession

        mDownloadManager = DownloadManager()
        mDownloadManager.registerCallback(this)
    }
}
