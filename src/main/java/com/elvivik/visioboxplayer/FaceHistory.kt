/*
 * Collects one FaceEntity per face id for the playback set by setItem. updateStats attaches the
 * faces only to an entity equal to that playback, and then always clears the collection. Repeat
 * updates for an id that is already stored are ignored.
 */
package com.elvivik.visioboxplayer

import android.annotation.SuppressLint

import com.elvivik.visioboxplayer.data.dao.FaceEntity
import com.elvivik.visioboxplayer.data.dao.PlaybackEntity

import java.util.HashMap

/**
 * История прогноза аудиторий, для всех воспроизведений.
 */
class FaceHistory {
    private var prev: PlaybackEntity? = null

    @SuppressLint("UseSparseArrays")
    private val faces = HashMap<Int, FaceEntity>()

    fun setItem(entity: PlaybackEntity) {
        faces.clear()
        prev = entity
    }

    fun update(id: Int, age: Int, gender: String) {
        if (faces[id] != null) {
            return
        }

        val entity = FaceEntity()
        entity.setAge(age)
        entity.setGender(gender)

        faces[id] = entity
    }

    fun updateStats(entity: PlaybackEntity?) {
        // prev is never reset, so a later call with the same entity would attach the faces again.
        if (prev != null && prev == entity) {
            entity!!.setFaces(faces.values.toList())
        }

        faces.clear()
    }

    companion object {

        private val mInstance = FaceHistory()

        val instance: FaceHistory = mInstance
    }
}
