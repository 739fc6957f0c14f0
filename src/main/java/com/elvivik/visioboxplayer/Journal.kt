/*
 * Buffers journal records in the local database and hands them out in bounded batches. The add
 * overloads write each record on a background thread pool. next() reads up to fixed per-kind
 * quotas from the database into four in-memory queues keyed by row id and returns their contents.
 * remove() deletes the queued rows and empties the queues. Journals stay queued until remove()
 * deletes their rows, so calling next() again before remove() returns the same journals again.
 * setCallback and setSyncInfo separately relay synchronization progress to one listener.
 */
package com.elvivik.visioboxplayer

import com.elvivik.visioboxplayer.data.dao.DaoSession
import com.elvivik.visioboxplayer.data.dao.FaceEntity
import com.elvivik.visioboxplayer.data.dao.PlaybackEntity
import com.elvivik.visioboxplayer.data.dao.SensorValueEntity
import com.elvivik.visioboxplayer.data.dao.StartEntity
import com.elvivik.visioboxplayer.data.dao.SynchronizeEntity
import com.elvivik.visioboxplayer.data.requests.ReceiverRequest
import com.elvivik.visioboxplayer.data.types.journals.BaseJournal
import com.elvivik.visioboxplayer.data.types.journals.DeviceDataJournal
import com.elvivik.visioboxplayer.data.types.journals.PlaybackItemJournal
import com.elvivik.visioboxplayer.data.types.journals.SensorValueJournal
import com.elvivik.visioboxplayer.data.types.journals.StartJournal
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.inject.Inject
import javax.inject.Singleton

/**
 * One shared instance, so the queues and callback held here are state seen by every caller, and
 * next() and remove() both change the same queues.
 */
@Singleton
class Journal @Inject constructor() {

    companion object {

        /**
         * Per-kind batch quotas. With all queues empty, one next() call loads at most 10 + 10 + 30
         * + 50 = 100 journals in total, because capacity a kind leaves unused carries over to the
         * kinds after it.
         */
        private const val START_QUOTA: Int = 10
        private const val SYNC_QUOTA: Int = 10
        private const val SENSOR_VALUE_QUOTA: Int = 30
        private const val PLAYBACK_QUOTA: Int = 50

    }

    /**
     * Listener for synchronization progress, fed only through setSyncInfo.
     */
    interface Callback {

        fun onSyncComplete()

        fun onSyncProgress(percent: Int)

    }

    /**
     * Cached pool: each add() task runs on an idle or new thread, so inserts may run in parallel
     * and finish in any order, and add() returns before the row exists.
     */
    private val mExecutor = Executors.newCachedThreadPool()

    init {

        // Fills injected members from the application's component when the instance is
        // constructed.
        MainApplication.getInstance().appComponent.inject(this)

    }

    /**
     * Queues of the current batch, keyed by database row id. Re-reading a row that is already
     * queued overwrites its entry instead of adding a duplicate. Entries leave only through
     * remove().
     */
    private val mQueStart = ConcurrentHashMap<Long, StartJournal>()

    private val mQueSync = ConcurrentHashMap<Long, DeviceDataJournal>()

    private val mQuePlayback = ConcurrentHashMap<Long, PlaybackItemJournal>()

    private val mQueSensorValue = ConcurrentHashMap<Long, SensorValueJournal>()

    private val mDaoSession: DaoSession = MainApplication.getInstance().daoSession

    /**
     * Last value passed to setSyncInfo, so it is null after setSyncInfo(null, ...).
     */
    var synchronization :ReceiverRequest.Synchronization? = null

    private var mCallback: Callback? = null

    /**
     * Queues the insert and returns at once. An insert that throws is dropped silently, with no
     * retry.
     */
    fun add(startEntity: StartEntity) {

        mExecutor.submit {

            try {

                mDaoSession.startEntityDao.insert(startEntity)

            } catch (ex: Exception) {}

        }

    }

    fun add(playbackEntity: PlaybackEntity) {

        mExecutor.submit {

            // -1 marks a failed insert, and faces are only written once the playback row has an id
            // for them to point at.
            var playbackId: Long = -1

            try {

                playbackId = mDaoSession.playbackEntityDao.insert(playbackEntity)

            } catch (ex: Exception) {}

            if (playbackId == -1L) return@submit

            val localFaces = playbackEntity.localFaces

            if (localFaces != null) {

                for (face in localFaces) {

                    // Links each face to the new playback row id before writing it. A face whose
                    // insert throws is skipped, and the remaining faces are still written.
                    face.setPlaybackId(playbackId)

                    try {

                        mDaoSession.insert(face)

                    } catch (ex: Exception) {}

                }

            }

        }

    }

    fun add(synchronizeEntity: SynchronizeEntity) {

        mExecutor.submit {

            try {

                mDaoSession.synchronizeEntityDao.insert(synchronizeEntity)

            } catch (ex: Exception) {}

        }

    }

    fun add(sensorValueEntity: SensorValueEntity) {

        mExecutor.submit {

            try {

                mDaoSession.sensorValueEntityDao.insert(sensorValueEntity)

            } catch (ex: Exception) {}

        }

    }

    /**
     * Gets the first list of the lists of defined
     * quotas of each kind of journals
     *
     * @return the queued journals of all kinds
     */
    fun next() : List<BaseJournal<*>> {

        // Room left in the start queue; if the queue already holds 10, nothing is read. The query
        // has no offset or ordering, so it takes the first startCapacity rows it returns, which
        // may include rows already queued.
        val startCapacity = START_QUOTA - mQueStart.size
        if (startCapacity > 0) {

            for (startEntity in mDaoSession.startEntityDao
                    .queryBuilder()
                    .limit(startCapacity)
                    .list()) {

                mQueStart[startEntity.id] = StartJournal(startEntity.datetime)

            }

        }

        // capacity left unused by the previous kind carries over to the next one
        val syncCapacity = startCapacity + SYNC_QUOTA - mQueSync.size - mQueStart.size
        // Example with all queues empty and 3 start rows in the database: startCapacity = 10 and
        // mQueStart.size becomes 3, so syncCapacity = 10 + 10 - 0 - 3 = 17.
        if (syncCapacity > 0) {

            for (synchronizeEntity in mDaoSession.synchronizeEntityDao.queryBuilder()
                    .limit(syncCapacity)
                    .list()) {

                mQueSync[synchronizeEntity.id] = DeviceDataJournal(
                        synchronizeEntity.datetime,
                        DeviceDataJournal.Data(synchronizeEntity.device_data_id))

            }

        }

        // Same carry-over: if the 17 sync slots yielded 5 rows, sensorValueCapacity = 17 + 30 - 0
        // - 5 = 42.
        val sensorValueCapacity = syncCapacity + SENSOR_VALUE_QUOTA - mQueSensorValue.size - mQueSync.size
        if (sensorValueCapacity > 0) {

            for (sensorValueEntity in mDaoSession.sensorValueEntityDao.queryBuilder()
                    .limit(sensorValueCapacity)
                    .list()) {

                val data = SensorValueJournal.Data()
                data.sensor = sensorValueEntity.sensor
                data.key = sensorValueEntity.key
                data.value = sensorValueEntity.value

                mQueSensorValue[sensorValueEntity.id] = SensorValueJournal(sensorValueEntity.datetime, data)

            }

        }

        val playbackCapacity = sensorValueCapacity + PLAYBACK_QUOTA - mQuePlayback.size - mQueSensorValue.size
        if (playbackCapacity > 0) {

            for (playbackEntity in mDaoSession.playbackEntityDao.queryBuilder()
                    .limit(playbackCapacity)
                    .list()) {

                // faces are resolved lazily and may fail to load

                var faces : MutableList<FaceEntity>? = null

                // A failed face lookup leaves faces null, so the playback journal is still queued,
                // just without faces.
                try {

                    faces = playbackEntity.faces

                } catch (ex: Exception) { }

                mQuePlayback[playbackEntity.id] = PlaybackItemJournal.createNewInstance(
                        playbackEntity.device_data_id,
                        playbackEntity.trigger_id,
                        playbackEntity.playback_item_id,
                        playbackEntity.start,
                        playbackEntity.end,
                        playbackEntity.datetime,
                        faces
                )

            }

        }

        // Concatenated in kind order: start, sync, sensor value, playback. Order within a kind
        // follows map iteration, not row id.
        val arrayResult : MutableList<BaseJournal<*>> = ArrayList()

        arrayResult.addAll(mQueStart.values)
        arrayResult.addAll(mQueSync.values)
        arrayResult.addAll(mQueSensorValue.values)
        arrayResult.addAll(mQuePlayback.values)

        return arrayResult

    }

    /**
     * Removes or deletes the first list of the lists
     * of journals to form the next queue
     */
    fun remove() =  with(mDaoSession) {

        with(startEntityDao) {

            try {

                // Deletes all queued start rows in one transaction and clears the queue only if
                // that succeeds. On failure, the same journals come back from the next next()
                // call.
                deleteByKeyInTx(mQueStart.keys)

                mQueStart.clear()

            } catch (ex: Exception) {}

        }

        with(synchronizeEntityDao) {

            try {

                // Same all-or-nothing handling as the start queue.
                deleteByKeyInTx(mQueSync.keys)

                mQueSync.clear()

            } catch (ex: Exception) {}

        }

        with(playbackEntityDao) {

            // Playback rows are removed one at a time. Removing entries from the concurrent map
            // while iterating its keys is permitted, because its iterators are weakly consistent.
            for (key in mQuePlayback.keys) {

                var id = key

                var playbackEntity : PlaybackEntity? = null

                try {

                    playbackEntity = load(id)

                } catch (ex: Exception) {}

                // An id that no longer loads, or whose faces cannot be read, is skipped and stays
                // queued.
                if (playbackEntity == null) continue

                var faces : MutableList<FaceEntity>

                try {

                    faces = playbackEntity.faces

                } catch (ex: Exception) { continue }

                var success = true

                // Faces are deleted before their playback row. One failed face delete keeps both
                // the playback row and its queue entry, so the row is tried again on a later
                // remove().
                for (face in faces) {

                    try {

                        mDaoSession.delete(face)

                    } catch (ex: Exception) {

                        success = false

                    }

                }

                if (success) {

                    try {

                        mDaoSession.delete(playbackEntity)

                        // Dropped from the queue only after its row has been deleted.
                        mQuePlayback.remove(key)

                    } catch (ex: Exception) {}

                }

            }

        }

        with(sensorValueEntityDao) {

            try {

                deleteByKeyInTx(mQueSensorValue.keys)

                mQueSensorValue.clear()

            } catch (ex: Exception) {}

        }

    }

    fun setCallback(cb: Callback) {

        mCallback = cb

    }

    /**
     * Stores the current synchronization and reports percent to the callback. A null sync also
     * means finished, so onSyncComplete follows onSyncProgress. Nothing is reported when no
     * callback is set.
     */
    fun setSyncInfo(sync: ReceiverRequest.Synchronization?, percent: Int) {

        synchronization = sync

        if (mCallback != null) {

            mCallback!!.onSyncProgress(percent)

            if (sync == null) {

                mCallback!!.onSyncComplete()

            }

        }

    }

}
